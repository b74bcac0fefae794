/*
 * Handles the feedback command: with no arguments it runs a player through a chain of gates
 * (feature switch, blacklist, open-ticket cap, cooldown) and then opens the submission GUI, while
 * each named subcommand checks its own permission and hands off to a GUI or to the plugin's
 * managers. The plugin singleton from FeedbackPlugin.getInstance() is read on every call, so
 * config values and the enabled flag are always the live ones, not cached here. The only state
 * this class keeps is a static map of last-use times per player UUID, shared by every instance and
 * kept for the life of the class. Tab completion suggests subcommand names and, for view, existing
 * feedback IDs.
 */
package com.ixvemex.feedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Serves as both executor and tab completer; it has no per-instance fields, so one instance can
 * back both roles without any setup order.
 */
public class FeedbackCommand implements CommandExecutor, TabCompleter {

    // Holds the last feedback submission timestamp per player (UUID to epoch millis)
    private static HashMap<UUID, Long> lastFeedbackTimestamp = new HashMap<>();

    /**
     * Splits on args.length: zero arguments is the player submission path, and anything else is
     * dispatched on the first argument. Every branch returns true, including refusals and unknown
     * subcommands, so the server never falls back to printing the usage line registered for the
     * command.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The gates below run in a fixed order and the first failure stops the rest, so a
        // blacklisted player never reaches the cooldown check and never has their timestamp
        // updated.
        if (args.length == 0) {
            // Console and command blocks are turned away here because every later step needs a
            // Player's UUID and the GUI needs a player to open for.
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] This command can only be executed by a player.");
                return true;
            }
            Player player = (Player) sender;
            
            // Check if feedback creation is enabled.
            if (!FeedbackPlugin.getInstance().isFeedbackEnabled()) {
                player.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Feedback creation is currently disabled.");
                return true;
            }
            
            // Check if sender is blacklisted
            if (FeedbackPlugin.getInstance().getBlacklistManager().isBlacklisted(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] You are blacklisted from submitting feedback.");
                return true;
            }
            
            // Check the maximum open feedback tickets limit (if set)
            int maxOpen = FeedbackPlugin.getInstance().getConfig().getInt("feedback.maxOpenFeedback", -1);
            // A value of -1 (also the default when the key is absent) turns the cap off. Any other
            // value is compared against this player's pending tickets, so 0 blocks every player,
            // since a count of 0 already satisfies 0 >= 0.
            if (maxOpen != -1) {
                // Scans the full feedback list each time and counts only entries owned by this
                // player whose status is "Pending" in any letter case; entries with other statuses
                // do not count toward the cap.
                long openCount = FeedbackPlugin.getInstance().getFeedbackManager()
                        .getAllFeedbacks()
                        .stream()
                        .filter(e -> e.getPlayerUUID().equals(player.getUniqueId()))
                        .filter(e -> e.getStatus().equalsIgnoreCase("Pending"))
                        .count();
                // With maxOpen 3 and three pending tickets, openCount is 3, so 3 >= 3 refuses and
                // reports the count; with two pending the check passes.
                if (openCount >= maxOpen) {
                    player.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] You already have " + openCount + " open feedback tickets. Please wait until they are resolved before submitting new feedback.");
                    return true;
                }
            }
            
            // Check cooldown (in minutes) for sending new feedback unless the sender has the bypass permission.
            long cooldownMinutes = FeedbackPlugin.getInstance().getConfig().getLong("feedback.cooldown", -1L);
            // The cooldown applies only when it is configured (not -1) and the player lacks the
            // bypass permission; either exemption drops into the else branch, which still records
            // the time.
            if (!player.hasPermission("feedback.cooldownbypass") && cooldownMinutes != -1) {
                long currentTime = System.currentTimeMillis();
                // A player with no entry gets 0, which makes the elapsed time the whole epoch
                // span, far past any cooldown, so a first use after a restart always passes.
                long lastTime = lastFeedbackTimestamp.getOrDefault(player.getUniqueId(), 0L);
                // Integer division truncates, so 119.9 seconds counts as 119 and the player may
                // wait up to one extra second.
                long secondsSince = (currentTime - lastTime) / 1000;
                // Worked case: cooldown 5 minutes is 300 seconds; if the last use was 120 seconds
                // ago, 120 < 300 and remaining is 300 - 120 = 180, which is the number shown in
                // the message.
                if (secondsSince < cooldownMinutes * 60) {
                    long remaining = (cooldownMinutes * 60) - secondsSince;
                    player.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Please wait " + remaining + " more seconds before submitting new feedback.");
                    return true;
                }
                // Update the timestamp if not bypassing
                lastFeedbackTimestamp.put(player.getUniqueId(), currentTime);
            } else {
                // Update last feedback timestamp even if player is bypassing cooldown
                lastFeedbackTimestamp.put(player.getUniqueId(), System.currentTimeMillis());
            }
            
            // Open the main feedback GUI.
            FeedbackGUI.openFeedbackGUI(player);
            // The timestamp was already stored before the GUI opens, so the cooldown counts from
            // opening the GUI, whatever the player then does inside it.
            return true;
        }
        
        // Lower-casing lets "LOGS" or "Logs" reach the same case, and the same lowered value is
        // reused in the blacklist usage text and branch test.
        String subcommand = args[0].toLowerCase();
        switch (subcommand) {
            // The permission check comes before the player check, so a console holding the
            // permission gets the player-only notice, while one without it gets the permission
            // refusal.
            case "analytics":
                if (!sender.hasPermission("feedback.analytics")) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] You do not have permission to use this command.");
                    return true;
                }
                if (sender instanceof Player) {
                    // Opens the analytics GUI on its first page, index 0.
                    AdminAnalyticsGUI.open((Player) sender, 0);
                } else {
                    sender.sendMessage("This command can only be executed by a player.");
                }
                break;
            case "logs":
                if (!sender.hasPermission("feedback.logs")) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] You do not have permission to use this command.");
                    return true;
                }
                // Only the second argument is used; any further arguments are ignored.
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Usage: /feedback logs <player>");
                    return true;
                }
                String targetPlayer = args[1];
                // The raw name string is passed through unresolved, so matching it to a player and
                // reporting a miss is left to sendLogs, which also replies to the sender directly.
                FeedbackPlugin.getInstance().getFeedbackManager().sendLogs(sender, targetPlayer);
                break;
            // Reuses the logs permission rather than a separate one, so anyone who can read logs
            // can also open a single entry.
            case "view":
                if (!sender.hasPermission("feedback.logs")) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] You do not have permission to use this command.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Usage: /feedback view <feedbackID>");
                    return true;
                }
                // The ID is passed as typed, with no existence check here; the detail GUI receives
                // whatever string the sender gave.
                String feedbackID = args[1];
                if (sender instanceof Player) {
                    AdminFeedbackDetailGUI.open((Player) sender, feedbackID);
                } else {
                    sender.sendMessage("This command can only be executed by a player.");
                }
                break;
            // Both subcommands share the permission check and argument parsing, then split on the
            // lowered subcommand name.
            case "blacklist":
            case "unblacklist":
                if (!sender.hasPermission("feedback.blacklist")) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] You do not have permission to use this command.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Usage: /feedback " + subcommand + " <player> [time]");
                    return true;
                }
                String playerName = args[1];
                // The optional third argument is left null when absent and passed to
                // blacklistPlayer unparsed, so its format and the no-duration case are handled
                // there. The unblacklist branch never reads it.
                String timeArg = (args.length >= 3) ? args[2] : null;
                if (subcommand.equals("blacklist")) {
                    FeedbackPlugin.getInstance().getBlacklistManager().blacklistPlayer(playerName, timeArg, sender);
                } else {
                    FeedbackPlugin.getInstance().getBlacklistManager().unblacklistPlayer(playerName, sender);
                }
                break;
            // Flips the same flag that the submission path checks first, so new submissions are
            // refused from the next call while other subcommands keep working.
            case "disable":
                if (!sender.hasPermission("feedback.manage")) {
                    sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                    return true;
                }
                // Only the in-memory flag is changed here; nothing in this method writes it to the
                // config.
                FeedbackPlugin.getInstance().setFeedbackEnabled(false);
                sender.sendMessage(ChatColor.GREEN + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Feedback creation has been disabled.");
                break;
            // The mirror of disable, using the same feedback.manage permission.
            case "enable":
                if (!sender.hasPermission("feedback.manage")) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] You do not have permission to use this command.");
                    return true;
                }
                FeedbackPlugin.getInstance().setFeedbackEnabled(true);
                sender.sendMessage(ChatColor.GREEN + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Feedback creation has been enabled.");
                break;
            // No permission check: any player may open the history GUI, starting at page 0.
            case "history":
                // Opens the feedback history GUI (paginated) for the sender (must be a player).
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] This command can only be executed by a player.");
                    return true;
                }
                FeedbackHistoryGUI.open((Player) sender, 0);
                break;
            // Like history, open to any player with no permission check, starting at page 0.
            case "community":
                // Opens the community feedback GUI (paginated) for all players.
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] This command can only be executed by a player.");
                    return true;
                }
                CommunityFeedbackGUI.open((Player) sender, 0);
                break;
            // Needs a player because the toggle is keyed by UUID; there is no permission check.
            case "togglenotifications":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "This command can only be executed by a player.");
                    return true;
                }
                Player player = (Player) sender;
                // toggleNotifications both flips the stored setting and returns the state after
                // the flip, which drives the ON or OFF word in the reply.
                boolean newState = NotificationManager.toggleNotifications(player.getUniqueId());
                player.sendMessage(ChatColor.GREEN + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Your notifications are now " + (newState ? "ON" : "OFF"));
                break;
            case "reload":
                if (!sender.hasPermission("feedback.manage")) {
                    sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] You do not have permission to use this command.");
                    return true;
                }
                // Because the ticket cap and cooldown are read from the config on each submission
                // attempt, reloaded values apply from the next /feedback. The in-memory timestamp
                // map is not cleared, so running cooldowns keep their start times and are measured
                // against the new length.
                FeedbackPlugin.getInstance().reloadConfig();
                sender.sendMessage(ChatColor.GREEN + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Configuration reloaded.");
                break;
            // Any first argument not matched above, including one that differs only by a typo,
            // gets this single reply with no list of valid options.
            default:
                sender.sendMessage(ChatColor.RED + "[\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A71\u00A78F\u00A7x\u00A70\u00A77\u00A7F\u00A7B\u00A72\u00A7Ae\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A73\u00A7Ce\u00A7x\u00A70\u00A76\u00A7F\u00A7C\u00A74\u00A7Dd\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A75\u00A7Fb\u00A7x\u00A70\u00A75\u00A7F\u00A7D\u00A77\u00A71a\u00A7x\u00A70\u00A74\u00A7F\u00A7D\u00A78\u00A73c\u00A7x\u00A70\u00A74\u00A7F\u00A7E\u00A79\u00A75k\u00A7x\u00A70\u00A73\u00A7F\u00A7E\u00A7A\u00A76i\u00A7x\u00A70\u00A73\u00A7F\u00A7F\u00A7B\u00A78f\u00A7x\u00A70\u00A72\u00A7F\u00A7F\u00A7C\u00A7Ay\u00A7r] Unknown subcommand.");
                break;
        }
        // Reached after any case that ends in break; early refusals have already returned true
        // themselves.
        return true;
    }
    
    /**
     * Builds a fresh list on each call; returning an empty list rather than null means no
     * suggestions are shown, instead of the server's default player-name completion.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the first and second argument positions produce suggestions; any other position
        // gets the empty list.
        if (args.length == 1) {
            // Suggest command keywords based on available subcommands.
            List<String> subcommands = List.of("analytics", "logs", "view", "blacklist", "unblacklist", "disable", "enable", "history", "community", "togglenotifications", "reload");
            // Walks the fixed subcommand names in order, so suggestions keep that order, and an
            // empty first argument matches all eleven.
            for (String sub : subcommands) {
                // The typed text is lowered before the prefix test, so "BL" offers both blacklist
                // and nothing else starting differently; unblacklist is not offered for "bl"
                // because it starts with "u".
                if (sub.startsWith(args[0].toLowerCase())) {
                    completions.add(sub);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("view")) {
            // Suggest feedback IDs for /feedback view.
            if (sender.hasPermission("feedback.logs")) {
                // Collects the ID of every stored feedback entry on each keystroke, in the order
                // getAllFeedbacks returns them.
                List<String> feedbackIds = FeedbackPlugin.getInstance().getFeedbackManager().getAllFeedbacks()
                        .stream()
                        .map(FeedbackEntry::getId)
                        .toList();
                // Both the typed fragment and each ID are lowered for the comparison, but the ID
                // is added in its original case so the completed text matches what was stored.
                String partial = args[1].toLowerCase();
                for (String id : feedbackIds) {
                    if (id.toLowerCase().startsWith(partial)) {
                        completions.add(id);
                    }
                }
            }
        }
        // Holds subcommand names, matching feedback IDs, or nothing, depending on which branch
        // above ran.
        return completions;
    }
}
