/*
 * Keeps a blacklist of players in blacklist.yml in the plugin data folder, keyed by UUID string,
 * with an expire value that holds an epoch time in milliseconds or -1. The constructor copies the
 * bundled default file when none exists and then loads it. Every change is written to disk at
 * once, and loadBlacklist replaces the in-memory copy with the file. isBlacklisted removes entries
 * whose time has passed when it checks them, and the two command methods resolve player names to
 * UUIDs and report the outcome to the sender.
 */
package com.ixvemex.feedback;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class BlacklistManager {
    
    private final FeedbackPlugin plugin;
    private final File file;
    /**
     * Not final because loadBlacklist swaps in a freshly parsed configuration.
     */
    private FileConfiguration config;

    public BlacklistManager(FeedbackPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "blacklist.yml");

        if (!file.exists()) {
            // The data folder may not exist yet on first run, so it is created before the default
            // resource is copied into it.
            file.getParentFile().mkdirs();
            plugin.saveResource("blacklist.yml", false);
        }

        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public void loadBlacklist() {
        // Unsaved in-memory edits would be discarded here, though every method in this class saves
        // right after changing the config.
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void saveBlacklist() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save blacklist.yml!");
            e.printStackTrace();
        }
    }

    public boolean isBlacklisted(UUID uuid) {
        if (config.contains(uuid.toString())) {
            // A key with no expire child reads as 0, which is in the past, so such an entry is
            // treated as expired and removed.
            long expireTime = config.getLong(uuid.toString() + ".expire");
            // An expire value of -1 marks a permanent blacklist
            if (expireTime == -1) {
                return true;
            }
            if (System.currentTimeMillis() < expireTime) {
                return true;
            } else {
                // Setting the UUID key to null drops its whole section, so a plain check can write
                // the file as a side effect.
                config.set(uuid.toString(), null);
                saveBlacklist();
            }
        }
        return false;
    }

    public void blacklistPlayer(String playerName, String timeArg, CommandSender sender) {
        // Stays -1 (permanent) when no time is given or when the argument is "permanent" in any
        // letter case.
        long expireTime = -1;

        if (timeArg != null && !timeArg.equalsIgnoreCase("permanent")) {
            try {
                long offset = Utils.parseTime(timeArg);
                // The parsed offset is added to the current time in milliseconds, so an offset of
                // 3600000 puts the expiry 3600000 ms after now.
                expireTime = System.currentTimeMillis() + offset;
            } catch (IllegalArgumentException ex) {
                sender.sendMessage(ChatColor.RED
                        + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Invalid time format.");
                // An unparsable time leaves the blacklist untouched.
                return;
            }
        }

        UUID uuid = Bukkit.getOfflinePlayer(playerName).getUniqueId();
        // Blacklisting a player who is already listed overwrites the stored expire value.
        config.set(uuid.toString() + ".expire", expireTime);
        saveBlacklist();

        sender.sendMessage(ChatColor.GREEN
                + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r]"
                + playerName + " has been blacklisted.");
    }

    public void unblacklistPlayer(String playerName, CommandSender sender) {
        UUID uuid = Bukkit.getOfflinePlayer(playerName).getUniqueId();
        // An expired entry that no check has removed yet is still present here, so it is deleted
        // and reported as unblacklisted.
        if (config.contains(uuid.toString())) {
            config.set(uuid.toString(), null);
            saveBlacklist();
            sender.sendMessage(ChatColor.GREEN
                    + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] "
                    + playerName + " has been unblacklisted.");
        } else {
            sender.sendMessage(ChatColor.RED
                    + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] "
                    + playerName + " is not blacklisted.");
        }
    }
}
