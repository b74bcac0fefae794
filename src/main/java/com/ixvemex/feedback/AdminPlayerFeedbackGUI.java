/*
 * Builds a 54-slot chest view that lists one player's feedback entries for an admin, newest first
 * and 28 per page, with previous, back and next controls in the bottom row, and it also routes
 * later clicks on that view. open records the target, the page and the exact sorted list it
 * displayed for each admin. handleInventoryClick maps a clicked slot back through that stored
 * list, so a slot resolves to the entry the admin saw even if feedback changed before the click.
 * Paging clicks call open again, while back and entry clicks switch to other views.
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
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AdminPlayerFeedbackGUI {

    /**
     * These maps keep the view each admin opened last; handleInventoryClick reads them, so open
     * must run before any click is handled.
     */
    private static final Map<UUID, UUID> targetsByAdmin = new HashMap<>();
    private static final Map<UUID, Integer> pagesByAdmin = new HashMap<>();
    private static final Map<UUID, List<FeedbackEntry>> entriesByAdmin = new HashMap<>();

    public static void open(Player admin, UUID targetUUID, int page) {
        targetsByAdmin.put(admin.getUniqueId(), targetUUID);
        pagesByAdmin.put(admin.getUniqueId(), page);

        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
        Inventory inv = Bukkit.createInventory(null, 54,
                ChatColor.DARK_AQUA + "Admin Feedback for " + target.getName() + " (Page " + (page + 1) + ")");

        // Reads all feedback again on every open, so paging also picks up new entries; the
        // reversed comparator puts the most recently created entry first.
        List<FeedbackEntry> entries = FeedbackPlugin.getInstance().getFeedbackManager()
                .getAllFeedbacks().stream()
                .filter(e -> e.getPlayerUUID().equals(targetUUID))
                .sorted(Comparator.comparing(FeedbackEntry::getCreated).reversed())
                .collect(Collectors.toList());

        entriesByAdmin.put(admin.getUniqueId(), entries);

        int entriesPerPage = 28;
        // Example: page 1 with 40 entries gives startIndex 28 and itemsOnPage min(28, 12) = 12,
        // filling slots 10 to 21. When startIndex is at or past the end, itemsOnPage is zero or
        // negative and no entries are drawn.
        int startIndex = page * entriesPerPage;
        int itemsOnPage = Math.min(entriesPerPage, entries.size() - startIndex);

        for (int i = 0; i < itemsOnPage; i++) {
            int index = startIndex + i;
            FeedbackEntry entry = entries.get(index);
            ItemStack item = new ItemStack(Material.PAPER);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.GOLD + "Feedback " + entry.getId());
            meta.setLore(List.of(
                    ChatColor.GRAY + "Category: " + entry.getCategory(),
                    ChatColor.GRAY + "Status: " + entry.getStatus(),
                    ChatColor.GRAY + "Created: " + entry.getCreated().toString()
            ));
            item.setItemMeta(meta);

            // Entries occupy the contiguous slots 10 to 37; handleInventoryClick subtracts the
            // same offset of 10.
            inv.setItem(i + 10, item);
        }

        // Shown only when entries remain beyond this page: with 56 entries, page 0 has 56 > 28
        // remaining and gets the arrow, while page 1 has exactly 28 left and does not.
        if (itemsOnPage == entriesPerPage && entries.size() - startIndex > entriesPerPage) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(ChatColor.GREEN + "Next Page");
            next.setItemMeta(nextMeta);
            inv.setItem(53, next);
        }

        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            prevMeta.setDisplayName(ChatColor.GREEN + "Previous Page");
            prev.setItemMeta(prevMeta);
            inv.setItem(45, prev);
        }

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back");
        back.setItemMeta(backMeta);
        inv.setItem(49, back);

        admin.openInventory(inv);
    }

    public static void handleInventoryClick(Player admin, int slot) {
        UUID currentTarget = targetsByAdmin.get(admin.getUniqueId());
        int currentPage = pagesByAdmin.getOrDefault(admin.getUniqueId(), 0);
        List<FeedbackEntry> currentEntries = entriesByAdmin.get(admin.getUniqueId());
        // Must match the page size and slot layout used in open()
        int entriesPerPage = 28;
        int startIndex = currentPage * entriesPerPage;
        int itemsOnPage = Math.min(entriesPerPage, currentEntries.size() - startIndex);

        // The arrow condition is checked again against the stored list, so a click on slot 53 when
        // no arrow was drawn does nothing.
        if (slot == 53) {
            if (itemsOnPage == entriesPerPage && (currentEntries.size() - startIndex) > entriesPerPage) {
                open(admin, currentTarget, currentPage + 1);
            }
        } else if (slot == 45) {
            if (currentPage > 0) {
                open(admin, currentTarget, currentPage - 1);
            }
        } else if (slot == 49) {
            AdminAnalyticsGUI.open(admin, 0);
        } else if (slot >= 10 && slot < 10 + entriesPerPage) {
            // Example: slot 12 on page 1 gives 2 + 28 = 30. The bounds check ignores clicks on the
            // empty entry slots of a short last page.
            int index = (slot - 10) + (currentPage * entriesPerPage);
            if (index < currentEntries.size()) {
                FeedbackEntry entry = currentEntries.get(index);
                AdminFeedbackDetailGUI.open(admin, entry.getId());
            }
        }
    }
}
