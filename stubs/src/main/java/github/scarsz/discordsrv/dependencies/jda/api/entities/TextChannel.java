// Stand-in of DiscordSRV's bundled JDA: a Discord text channel; there is no Discord here, so a sent message is
// printed on the server console.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import github.scarsz.discordsrv.dependencies.jda.api.requests.restaction.MessageAction;

public class TextChannel {
    private final String id;

    public TextChannel(String id) {
        this.id = id;
    }

    public MessageAction sendMessageEmbeds(MessageEmbed embed) {
        return new MessageAction("[Discord #" + id + "] " + embed);
    }
}
