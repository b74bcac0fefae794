// Stand-in of DiscordSRV's bundled JDA: builds an embed from a title, a colour and fields.
package github.scarsz.discordsrv.dependencies.jda.api;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import github.scarsz.discordsrv.dependencies.jda.api.entities.MessageEmbed;

public class EmbedBuilder {
    private final List<String> fields = new ArrayList<>();
    private String title;

    public EmbedBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The console shows no colour. */
    public EmbedBuilder setColor(Color color) {
        return this;
    }

    /** Inline fields are laid out the same as others here. */
    public EmbedBuilder addField(String name, String value, boolean inline) {
        fields.add(name + ": " + value);
        return this;
    }

    public MessageEmbed build() {
        return new MessageEmbed(title, fields);
    }
}
