/*
 * Posts a Discord embed about a new feedback entry through the JDA classes bundled with
 * DiscordSRV. It reads the enable flag, channel ID, title and colour from the plugin config. It
 * returns quietly when the feature is off or no channel ID is set, and logs a warning when the ID
 * matches no channel.
 */
package com.ixvemex.feedback;

import github.scarsz.discordsrv.dependencies.jda.api.EmbedBuilder;
import github.scarsz.discordsrv.dependencies.jda.api.entities.TextChannel;
import github.scarsz.discordsrv.util.DiscordUtil;

import java.awt.Color;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class DiscordIntegration {

    public static void sendNewFeedbackEmbed(FeedbackEntry entry) {
        // Check if Discord integration is enabled
        if (!FeedbackPlugin.getInstance().getConfig().getBoolean("feedback.discord.enabled", false)) {
            return;
        }

        String channelId = FeedbackPlugin.getInstance().getConfig().getString("feedback.discord.channelId", "");
        if (channelId == null || channelId.isEmpty()) {
            return;
        }

        String embedTitle = FeedbackPlugin.getInstance().getConfig().getString(
                "feedback.discord.embedTitle", "New Feedback"
        );
        String embedColorStr = FeedbackPlugin.getInstance().getConfig().getString(
                "feedback.discord.embedColor", "#00FF00"
        );
        // Color.decode parses a hex string such as "#00FF00"; a malformed config value throws
        // NumberFormatException here, before any message is built.
        Color embedColor = Color.decode(embedColorStr);

        // Build the embed using JDA's EmbedBuilder
        EmbedBuilder embed = new EmbedBuilder();
        embed.setTitle(embedTitle);
        embed.setColor(embedColor);
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(entry.getPlayerUUID());
        // "Unknown Player" is used when the server has no name stored for the submitter's UUID.
        String playerName = (offlinePlayer != null && offlinePlayer.getName() != null)
                ? offlinePlayer.getName() : "Unknown Player";
        embed.addField("ID", entry.getId(), false);
        embed.addField("Player", playerName, false);
        embed.addField("Date", entry.getCreated().toString(), false);
        embed.addField("Feedback", entry.getFeedbackText(), false);

        TextChannel channel = DiscordUtil.getTextChannelById(channelId);
        if (channel == null) {
            FeedbackPlugin.getInstance().getLogger().warning(
                    "Discord channel not found for ID: " + channelId
            );
            return;
        }
        // queue() sends the message asynchronously, and the method returns without waiting for the
        // result.
        channel.sendMessageEmbeds(embed.build()).queue();
    }
}
