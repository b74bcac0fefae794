/*
 * Builds 54-slot chest inventories listing players who have feedback as heads, 45 per page, with
 * arrow buttons for paging and a compass that puts the admin into chat search mode. open sorts the
 * players, stores that snapshot and the page per admin UUID, then draws. handleInventoryClick
 * reads those stored values to turn a slot into a page change, a search prompt, or the chosen
 * player, whose feedback opens in AdminPlayerFeedbackGUI. search draws a separate result inventory
 * from the same source and leaves the stored state alone. handleInventoryClick expects open to
 * have run for that admin first, because it reads the stored list directly.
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
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Paged browser of every player with feedback, plus name search results. The paging state is kept
 * per admin, so each click resolves through what that admin was shown.
 */
public class AdminAnalyticsGUI {
    /**
     * These are the sorted snapshot and page from each admin's last open call. handleInventoryClick
     * maps slots back through them, so they must be the same list that was drawn.
     */
    private static final Map<UUID, List<OfflinePlayer>> playersByAdmin = new HashMap<>();
    private static final Map<UUID, Integer> pagesByAdmin = new HashMap<>();
    /**
     * Forty-five is five rows of nine slots, which leaves the bottom row (slots 45 to 53) free for
     * controls: 45 is previous, 49 is back in the search view, 52 is search and 53 is next.
     */
    public static final int PLAYERS_PER_PAGE = 45;

    public static void open(Player admin, int page) {
        // The page is stored before drawing so that later clicks compute indexes against this
        // page. The page must keep page * 45 at or below the player count, or subList throws. The
        // callers here only step one page within range.
        pagesByAdmin.put(admin.getUniqueId(), page);
        // Sorting case-insensitively by name gives a fixed order, so a slot clicked later resolves
        // to the player drawn there. Players with no known name sort last.
        List<OfflinePlayer> currentPlayers = FeedbackPlugin.getInstance().getFeedbackManager().getPlayersWithFeedback().stream()
                .sorted(Comparator.comparing(OfflinePlayer::getName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)))
                .collect(Collectors.toList());
        playersByAdmin.put(admin.getUniqueId(), currentPlayers);
        
        // The page index is zero-based, so page 0 is titled "Page 1". Fifty-four slots is six
        // rows.
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_AQUA + "Feedback Analytics (Page " + (page + 1) + ")");
        // For example, with 100 players on page 2, startIndex is 90 and endIndex is min(135, 100)
        // = 100, so ten heads fill slots 0 to 9.
        int startIndex = page * PLAYERS_PER_PAGE;
        int endIndex = Math.min(startIndex + PLAYERS_PER_PAGE, currentPlayers.size());
        List<OfflinePlayer> pagePlayers = currentPlayers.subList(startIndex, endIndex);
        int slot = 0;
        for (OfflinePlayer op : pagePlayers) {
            if (slot >= PLAYERS_PER_PAGE) break;
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            // Setting the owner lets the client render that player's skin on the head.
            meta.setOwningPlayer(op);
            // A player with no known name shows as the text null, because string concatenation
            // renders a null reference that way.
            meta.setDisplayName(ChatColor.GOLD + op.getName());
            meta.setLore(List.of(ChatColor.GRAY + "Click to view feedbacks"));
            head.setItemMeta(meta);
            inv.setItem(slot, head);
            slot++;
        }
        // The next arrow appears only for a full page with players still after it. With 90
        // players, page 1 ends at 90, so there is no arrow. With 91 players, page 1 gets an arrow.
        if ((endIndex - startIndex) == PLAYERS_PER_PAGE && endIndex < currentPlayers.size()) {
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
        ItemStack search = new ItemStack(Material.COMPASS);
        ItemMeta searchMeta = search.getItemMeta();
        searchMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Search (Right-click)");
        search.setItemMeta(searchMeta);
        inv.setItem(52, search);
        // The inventory opens synchronously here, unlike in search, so callers must already be on
        // the server thread.
        admin.openInventory(inv);
    }

    public static void handleInventoryClick(Player admin, int slot) {
        List<OfflinePlayer> currentPlayers = playersByAdmin.get(admin.getUniqueId());
        int currentPage = pagesByAdmin.getOrDefault(admin.getUniqueId(), 0);
        if (slot == 53) {
            // Only page forward when a next page exists.
            if ((currentPage + 1) * PLAYERS_PER_PAGE < currentPlayers.size()) {
                open(admin, currentPage + 1);
            }
        } else if (slot == 45) {
            if (currentPage > 0) {
                open(admin, currentPage - 1);
            }
        } else if (slot == 52) {
            // The inventory closes so the admin can type. The flag set in AdminChatManager is what
            // isPendingSearch later reports for this admin.
            admin.closeInventory();
            admin.sendMessage(ChatColor.YELLOW + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Please type a player username or feedback ID in chat to search.");
            AdminChatManager.setPendingSearch(admin.getUniqueId());
        } else if (slot < PLAYERS_PER_PAGE) {
            // A slot maps back through the stored snapshot. For example, slot 3 on page 2 is index
            // 2 * 45 + 3 = 93.
            int index = currentPage * PLAYERS_PER_PAGE + slot;
            // This check skips empty slots on a short last page. The slot < 45 test has already
            // excluded the control row.
            if (index < currentPlayers.size()) {
                OfflinePlayer target = currentPlayers.get(index);
                admin.sendMessage(ChatColor.GREEN + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Opening admin view for feedbacks of " + target.getName() + "...");
                // The player's feedback view always starts at its first page.
                AdminPlayerFeedbackGUI.open(admin, target.getUniqueId(), 0);
            }
        }
    }

    /**
     * Matches case-insensitive substrings of names. Results are capped at 45 heads with no paging,
     * and the admin's stored players and page are left unchanged.
     */
    public static void search(Player admin, String query) {
        // Names are lowercased on both sides, so the query "ste" matches both "Steve" and
        // "Kristen". Null names are filtered out first, so the comparator below never sees one.
        List<OfflinePlayer> results = FeedbackPlugin.getInstance().getFeedbackManager().getPlayersWithFeedback().stream()
                .filter(player -> player.getName() != null && player.getName().toLowerCase().contains(query.toLowerCase()))
                .sorted((a, b) -> a.getName().compareToIgnoreCase(b.getName()))
                .collect(Collectors.toList());
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_AQUA + "Search Results for " + query);
        int slot = 0;
        for (OfflinePlayer op : results) {
            // Results past the 45th are dropped, and there is no arrow to reach them.
            if (slot >= PLAYERS_PER_PAGE) break;
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(op);
            meta.setDisplayName(ChatColor.GOLD + op.getName());
            meta.setLore(List.of(ChatColor.GRAY + "Click to view feedbacks"));
            head.setItemMeta(meta);
            inv.setItem(slot, head);
            slot++;
        }
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back");
        back.setItemMeta(backMeta);
        // Slot 49 is not one of the slots that handleInventoryClick acts on.
        inv.setItem(49, back);
        // Ensure GUI updates occur on the main thread.
        Bukkit.getScheduler().runTask(FeedbackPlugin.getInstance(), () -> admin.openInventory(inv));
    }
}
