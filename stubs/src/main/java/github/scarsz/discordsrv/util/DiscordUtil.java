// Stand-in of DiscordSRV (not served by any registry): looks up a Discord channel; any all-digit ID names one.
package github.scarsz.discordsrv.util;

import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;

public final class DiscordUtil {
    private DiscordUtil() {
    }

    public static TextChannel getTextChannelById(String channelId) {
        return channelId.matches("\\d+") ? new TextChannel(channelId) : null;
    }
}
