// Stand-in of DiscordSRV's bundled JDA: a finished embed.
package github.scarsz.discordsrv.dependencies.jda.api.entities;

import java.util.List;

public class MessageEmbed {
    private final String title;
    private final List<String> fields;

    public MessageEmbed(String title, List<String> fields) {
        this.title = title;
        this.fields = List.copyOf(fields);
    }

    /** The title and the fields on one line, as the console shows it. */
    @Override
    public String toString() {
        return title + " | " + String.join(" | ", fields);
    }
}
