/*
 * Shows a player their own feedback entries, newest first, in a 27-slot menu with six per page,
 * and turns clicks there into paging or opening one entry in FeedbackGUI. open saves, per viewer
 * UUID, the page and the sorted list it drew. handleInventoryClick maps slots to indexes through
 * that saved list, so a click resolves against the list that was drawn even if feedback is added
 * afterwards.
 */
package com.ixvemex.feedback;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class FeedbackHistoryGUI {

    /**
     * These static fields hold the values from the most recent open call, shared by all players,
     * while clicks read the per-viewer maps.
     */
    private static int currentPage = 0;
    private static List<FeedbackEntry> currentEntries; // entries for player's history
    private static final Map<UUID, Integer> pagesByPlayer = new HashMap<>();
    private static final Map<UUID, List<FeedbackEntry>> entriesByPlayer = new HashMap<>();

    public static void open(Player player, int page) {
        currentPage = page;
        Inventory inv = Bukkit.createInventory(null, 27, ChatColor.BLUE + "Feedback History (Page " + (page + 1) + ")");
        UUID playerUUID = player.getUniqueId();

        // Only entries whose submitter UUID matches the viewer are kept, sorted by creation date
        // in descending order.
        List<FeedbackEntry> entries = FeedbackPlugin.getInstance().getFeedbackManager()
                .getAllFeedbacks().stream()
                .filter(e -> e.getPlayerUUID().equals(playerUUID))
                .sorted(Comparator.comparing(FeedbackEntry::getCreated).reversed())
                .collect(Collectors.toList());
        int entriesPerPage = 6;
        // Page 1 starts at index 6, so entries 7 to 12 fill slots 10 to 15.
        int startIndex = page * entriesPerPage;
        currentEntries = entries;
        pagesByPlayer.put(playerUUID, page);
        entriesByPlayer.put(playerUUID, entries);
        for (int i = 0; i < entriesPerPage; i++) {
            int index = startIndex + i;
            if (index >= entries.size()) break;
            FeedbackEntry entry = entries.get(index);

            ItemStack item = new ItemStack(Material.PAPER);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.GOLD + "Feedback " + entry.getId());
            // The whole feedback text goes on a single lore line, however long it is.
            meta.setLore(List.of(
                    ChatColor.GRAY + "Category: " + entry.getCategory(),
                    ChatColor.GRAY + "Status: " + entry.getStatus(),
                    ChatColor.GRAY + "Created: " + entry.getCreated().toString(),
                    ChatColor.GRAY + "Feedback: " + entry.getFeedbackText()
            ));
            item.setItemMeta(meta);
            inv.setItem(10 + i, item);
        }

        // With 13 entries on page 1, 12 < 13 is true, so a Next arrow leads to page 2, which holds
        // only entry 13.
        if ((page + 1) * entriesPerPage < entries.size()) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(ChatColor.GREEN + "Next Page");
            next.setItemMeta(nextMeta);
            inv.setItem(26, next);
        }
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            prevMeta.setDisplayName(ChatColor.GREEN + "Previous Page");
            prev.setItemMeta(prevMeta);
            inv.setItem(18, prev);
        }
        player.openInventory(inv);
    }

    public static void handleInventoryClick(Player player, int slot) {
        UUID viewer = player.getUniqueId();
        List<FeedbackEntry> entries = entriesByPlayer.get(viewer);
        // No saved list means open has not run for this player, so the click is ignored.
        if (entries == null) {
            return;
        }
        int page = pagesByPlayer.getOrDefault(viewer, 0);
        // The arrows are drawn only when their page exists, so clicks on their empty slots do
        // nothing.
        if (slot == 26) {
            // This is the same test open uses to draw the Next arrow, so paging cannot go past the
            // last entry.
            if ((page + 1) * 6 < entries.size()) {
                open(player, page + 1);
            }
            return;
        }
        if (slot == 18) {
            if (page > 0) {
                open(player, page - 1);
            }
            return;
        }
        // open() places six entries per page in slots 10-15
        if (slot >= 10 && slot < 16) {
            // Slot 13 on page 2 gives 3 + 12 = 15, the sixteenth entry of the saved list.
            int index = slot - 10 + (page * 6);
            if (index >= 0 && index < entries.size()) {
                FeedbackEntry entry = entries.get(index);
                // Holders of feedback.manage get the entry opened as editable; everyone else gets
                // it with editable set to false.
                boolean editable = player.hasPermission("feedback.manage");
                FeedbackGUI.openFeedbackGUI(player, entry, editable);
            }
        }
    }
}
