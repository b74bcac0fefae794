/*
 * Keeps all feedback entries in an in-memory map keyed by ID and mirrors them to feedbacks.yml in
 * the plugin's data folder. The constructor makes sure the file exists and parses it.
 * loadFeedbacks must then be called to fill the map, and each mutating method writes the whole map
 * back through saveFeedbacks. Each entry is stored under "feedbacks.<id>", with its votes
 * flattened to "uuid:value" strings. Lookups for admin tools read the map: a per-player log
 * listing, the set of authors, and a copy of all entries.
 */
package com.ixvemex.feedback;

import java.io.File;
import java.io.IOException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FeedbackManager {
    private final FeedbackPlugin plugin;
    private final File file;
    private FileConfiguration config;
    /**
     * Lookups read this map, not the YAML, and saveFeedbacks writes it out.
     */
    private Map<String, FeedbackEntry> feedbacks = new HashMap<>();

    public FeedbackManager(FeedbackPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "feedbacks.yml");
        if (!file.exists()) {
            // The parent folder is created first; saveResource with false copies the bundled
            // default without overwriting.
            file.getParentFile().mkdirs();
            plugin.saveResource("feedbacks.yml", false);
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public void loadFeedbacks() {
        // A missing feedbacks section leaves the map empty. A missing locked value defaults to
        // false, a missing publicFeedback to true, and a missing created value to time zero.
        if (config.contains("feedbacks")) {
            for (String id : config.getConfigurationSection("feedbacks").getKeys(false)) {
                String path = "feedbacks." + id;
                // A missing or malformed playerUUID throws here, which ends the loop, so later
                // entries are not loaded.
                UUID playerUUID = UUID.fromString(config.getString(path + ".playerUUID"));
                String category = config.getString(path + ".category");
                String feedbackText = config.getString(path + ".feedbackText");
                String status = config.getString(path + ".status");
                Date created = new Date(config.getLong(path + ".created"));
                boolean locked = config.getBoolean(path + ".locked");
                boolean publicFeedback = config.getBoolean(path + ".publicFeedback", true);
                List<String> adminReplies = config.getStringList(path + ".adminReplies");

                FeedbackEntry entry = new FeedbackEntry(id, playerUUID, category, feedbackText, status, created, locked, publicFeedback);
                entry.setAdminReplies(adminReplies);

                if (config.contains(path + ".votes")) {
                    List<String> voteList = config.getStringList(path + ".votes");
                    for (String line : voteList) {
                        // Votes are stored as "uuid:value". A UUID has hyphens but no colons, so
                        // "<uuid>:-1" splits into exactly two parts and gives the value -1. Lines
                        // with any other part count are skipped silently, and parse failures are
                        // printed and skipped.
                        String[] parts = line.split(":");
                        if (parts.length == 2) {
                            try {
                                UUID voter = UUID.fromString(parts[0]);
                                int voteValue = Integer.parseInt(parts[1]);
                                entry.setVote(voter, voteValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                feedbacks.put(id, entry);
            }
        }
    }

    /**
     * Writes every entry in the map over its YAML section and then saves the whole file, so each
     * call costs a full rewrite. Sections for IDs no longer in the map are not touched here.
     */
    public void saveFeedbacks() {
        for (String id : feedbacks.keySet()) {
            FeedbackEntry entry = feedbacks.get(id);
            String path = "feedbacks." + id;
            config.set(path + ".playerUUID", entry.getPlayerUUID().toString());
            config.set(path + ".category", entry.getCategory());
            config.set(path + ".feedbackText", entry.getFeedbackText());
            config.set(path + ".status", entry.getStatus());
            config.set(path + ".created", entry.getCreated().getTime());
            config.set(path + ".locked", entry.isLocked());
            config.set(path + ".publicFeedback", entry.isPublicFeedback());
            config.set(path + ".adminReplies", entry.getAdminReplies());

            // Flattens votes into the same "uuid:value" form that loadFeedbacks parses.
            List<String> voteList = new ArrayList<>();
            for (Map.Entry<UUID, Integer> voteEntry : entry.getVotes().entrySet()) {
                voteList.add(voteEntry.getKey().toString() + ":" + voteEntry.getValue());
            }
            config.set(path + ".votes", voteList);
        }
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save feedbacks.yml!");
            e.printStackTrace();
        }
        // With feedback.logChanges on, each save adds one fixed log line.
        if (plugin.getConfig().getBoolean("feedback.logChanges", false)) {
            plugin.getLogger().info("Feedback changes have been logged.");
        }
    }

    public void removeFeedback(String id) {
        feedbacks.remove(id);
        // The section must be nulled explicitly, since saveFeedbacks only writes IDs still in the
        // map and would leave the removed one in the file.
        config.set("feedbacks." + id, null);
        saveFeedbacks();
    }

    public void addFeedback(FeedbackEntry entry) {
        // An entry whose ID already exists replaces the old one.
        feedbacks.put(entry.getId(), entry);
        saveFeedbacks();
    }

    public FeedbackEntry getFeedbackById(String id) {
        return feedbacks.get(id);
    }

    public void sendLogs(CommandSender sender, String playerName) {
        boolean found = false;
        // Dates are shown in the America/Chicago zone whatever the server's own zone is.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneId.of("America/Chicago"));
        for (FeedbackEntry entry : feedbacks.values()) {
            // Matches the name case-insensitively against the server's known name for each author;
            // an author with no known name gives null, which never matches.
            if (playerName.equalsIgnoreCase(Bukkit.getOfflinePlayer(entry.getPlayerUUID()).getName())) {
                String formattedDate = formatter.format(entry.getCreated().toInstant());
                sender.sendMessage(ChatColor.GOLD + "ID: " + entry.getId() + " | Category: " + entry.getCategory() +
                        " | Status: " + entry.getStatus() + " | Created: " + formattedDate);
                found = true;
            }
        }
        if (!found) {
            sender.sendMessage(ChatColor.RED + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] No feedback found for player: " + playerName);
        }
    }

    public List<OfflinePlayer> getPlayersWithFeedback() {
        // The set collapses several entries by one author into a single player, in unspecified
        // order.
        Set<UUID> uuids = new HashSet<>();
        for (FeedbackEntry entry : feedbacks.values()) {
            uuids.add(entry.getPlayerUUID());
        }
        List<OfflinePlayer> players = new ArrayList<>();
        for (UUID uuid : uuids) {
            players.add(Bukkit.getOfflinePlayer(uuid));
        }
        return players;
    }

    public void addAdminReply(String feedbackID, String replyMessage) {
        FeedbackEntry entry = feedbacks.get(feedbackID);
        // An unknown ID is ignored without any message to the caller.
        if (entry == null) return;
        entry.addAdminReply(replyMessage);
        saveFeedbacks();
    }

    public List<FeedbackEntry> getAllFeedbacks() {
        // Returns a new list, so callers can't change the map through it, but the entries are the
        // same objects.
        return new ArrayList<>(feedbacks.values());
    }
}
