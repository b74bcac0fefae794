/*
 * Delivers a player's stored notifications on join unless the player has turned notifications off.
 * Messages of the form "Feedback [<id>]: ..." that contain "Reply from" are grouped per feedback
 * ID into one summary. The summary gives a count and a sample of the first such reply, cut to ten
 * words. Every other message is sent as it is, and each sent line is also written to the server
 * log.
 */
package com.ixvemex.feedback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class NotificationListener implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!NotificationManager.notificationsEnabled(player.getUniqueId())) return;
        List<String> messages = NotificationManager.getNotifications(player.getUniqueId());
        if (messages.isEmpty()) return;

        // Aggregate reply notifications per feedbackID
        Map<String, Integer> replyCounts = new HashMap<>();
        Map<String, String> sampleReply = new HashMap<>();

        for (String msg : messages) {
            if (msg.startsWith("Feedback [")) {
                // For example, "Feedback [abc]: Reply from <name>: nice" gives ID "abc" and
                // content "Reply from <name>: nice"; the first "]:" ends the ID.
                int endIdx = msg.indexOf("]:");
                if (endIdx != -1) {
                    String feedbackID = msg.substring("Feedback [".length(), endIdx);
                    if (msg.contains("Reply from")) {
                        // The count is of messages, so two replies from the same person count
                        // twice.
                        replyCounts.put(feedbackID, replyCounts.getOrDefault(feedbackID, 0) + 1);
                        if (!sampleReply.containsKey(feedbackID)) {
                            String content = msg.substring(endIdx + 2).trim();
                            String[] words = content.split("\\s+");
                            StringBuilder sb = new StringBuilder();
                            // Keeps at most ten words joined by single spaces and adds "..." only
                            // when there were more; a twelve-word reply gives ten words followed
                            // by "...".
                            for (int i = 0; i < Math.min(10, words.length); i++) {
                                sb.append(words[i]).append(" ");
                            }
                            sampleReply.put(feedbackID, sb.toString().trim() + (words.length > 10 ? "..." : ""));
                        }
                    } else {
                        player.sendMessage(ChatColor.AQUA + "[Feedback Notification] " + ChatColor.RESET + msg);
                        FeedbackPlugin.getInstance().getLogger().info("Sent notification to " + player.getName() + ": " + msg);
                    }
                } else {
                    player.sendMessage(ChatColor.AQUA + "[Feedback Notification] " + ChatColor.RESET + msg);
                    FeedbackPlugin.getInstance().getLogger().info("Sent notification to " + player.getName() + ": " + msg);
                }
            } else {
                player.sendMessage(ChatColor.AQUA + "[Feedback Notification] " + ChatColor.RESET + msg);
                FeedbackPlugin.getInstance().getLogger().info("Sent notification to " + player.getName() + ": " + msg);
            }
        }

        // Summaries are sent after all individual messages, in HashMap order, which is
        // unspecified.
        for (Map.Entry<String, Integer> entry : replyCounts.entrySet()) {
            String feedbackID = entry.getKey();
            int count = entry.getValue();
            String sample = sampleReply.get(feedbackID);
            // The sample comes only from the first matching message for that ID.
            String aggregatedMsg = count + " people replied to your feedback [" + feedbackID + "] (" + sample + "). " +
                    "Want to mute notifications? Type /feedback togglenotifications";
            player.sendMessage(ChatColor.AQUA + "[Feedback Notification] " + ChatColor.RESET + aggregatedMsg);
            FeedbackPlugin.getInstance().getLogger().info("Sent aggregated reply notification to " + player.getName() + ": " + aggregatedMsg);
        }
    }
}
