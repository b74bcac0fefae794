/*
 * Builds a 54-slot chest menu that lists the admin replies of one feedback entry, five per page,
 * and routes clicks in that menu to paging, drafting a reply or deleting one. open records three
 * things for each viewer UUID: the feedback ID, the page and the reply list it drew. Both click
 * handlers read those records to turn a slot back into a reply index, so open must have run for
 * the player before a click means anything. A right-click delete removes the reply from that
 * recorded list, sets the list on the entry, saves, and redraws the same page.
 */
package com.ixvemex.feedback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CommunityFeedbackRepliesGUI {
    /**
     * These static fields hold the values from the most recent open call, shared by all players,
     * while the click handlers read the per-viewer maps below.
     */
    private static String currentFeedbackID;
    private static int currentReplyPage = 0;
    private static List<String> currentReplies;
    private static final Map<UUID, String> feedbackIDs = new HashMap<>();
    private static final Map<UUID, Integer> replyPages = new HashMap<>();
    private static final Map<UUID, List<String>> repliesByPlayer = new HashMap<>();

    public static void open(Player player, String feedbackID, int page) {
        currentFeedbackID = feedbackID;
        currentReplyPage = page;
        FeedbackEntry entry = FeedbackPlugin.getInstance().getFeedbackManager().getFeedbackById(feedbackID);
        // For an unknown ID no menu opens and the per-viewer maps keep whatever they held before.
        if (entry == null) {
            player.sendMessage(ChatColor.RED + "Feedback not found.");
            return;
        }
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_BLUE + "Feedback Replies (Page " + (page + 1) + ")");

        currentReplies = entry.getAdminReplies();
        UUID viewer = player.getUniqueId();
        feedbackIDs.put(viewer, feedbackID);
        replyPages.put(viewer, page);
        // The stored list is the same object the entry's getter returns, so a later removal
        // through this map changes the entry's replies directly.
        repliesByPlayer.put(viewer, currentReplies);

        int repliesPerPage = 5;
        // Page 2 starts at index 10, so replies 11 to 15 fill slots 10 to 14.
        int startIndex = page * repliesPerPage;
        for (int i = 0; i < repliesPerPage; i++) {
            int index = startIndex + i;
            if (index >= currentReplies.size()) break;
            String reply = currentReplies.get(index);
            String author = "Unknown";
            String replyText = reply;
            // Only the first colon splits the text: "Admin: see: docs" gives author "Admin" and
            // text "see: docs". A reply with no colon keeps the whole text and the author
            // "Unknown".
            if (reply.contains(":")) {
                String[] parts = reply.split(":", 2);
                author = parts[0].trim();
                replyText = parts[1].trim();
            }
            ItemStack item = new ItemStack(Material.PAPER);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.GOLD + "Reply " + (index + 1) + " by " + author);
            meta.setLore(Utils.splitString(replyText));
            // The delete hint appears only for holders of the same permission that
            // handleRightClick checks.
            if (player.hasPermission("feedback.manage")) {
                List<String> lore = meta.getLore();
                lore.add(ChatColor.RED + "Right-click to delete this reply.");
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
            inv.setItem(10 + i, item);
        }
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            prevMeta.setDisplayName(ChatColor.GREEN + "Previous Page");
            prev.setItemMeta(prevMeta);
            inv.setItem(45, prev);
        }
        ItemStack addReply = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta addMeta = addReply.getItemMeta();
        addMeta.setDisplayName(ChatColor.AQUA + "Add Reply");
        addMeta.setLore(List.of(ChatColor.GRAY + "Click to add a reply"));
        addReply.setItemMeta(addMeta);
        inv.setItem(47, addReply);

        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.RED + "Back");
        back.setItemMeta(backMeta);
        inv.setItem(49, back);
        // The Next arrow appears only when replies exist past this page; with 10 replies on page
        // 1, 10 < 10 is false and no arrow is drawn.
        if ((page + 1) * repliesPerPage < currentReplies.size()) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(ChatColor.GREEN + "Next Page");
            next.setItemMeta(nextMeta);
            inv.setItem(53, next);
        }
        player.openInventory(inv);
    }

    public static void handleInventoryClick(Player player, int slot) {
        // Back is checked before the per-viewer lookup, so it works even when nothing was recorded
        // for the player.
        if (slot == 49) {
            CommunityFeedbackGUI.open(player, 0);
            return;
        }
        UUID viewer = player.getUniqueId();
        String feedbackID = feedbackIDs.get(viewer);
        List<String> replies = repliesByPlayer.get(viewer);
        // Both values are null if open never reached the recording step for this player.
        if (feedbackID == null || replies == null) {
            return;
        }
        int replyPage = replyPages.getOrDefault(viewer, 0);
        // The arrow checks repeat open's conditions because clicks on an empty arrow slot still
        // arrive here.
        if (slot == 45) {
            if (replyPage > 0) {
                open(player, feedbackID, replyPage - 1);
            }
            return;
        }
        if (slot == 53) {
            if ((replyPage + 1) * 5 < replies.size()) {
                open(player, feedbackID, replyPage + 1);
            }
            return;
        }
        // The menu closes and the player and feedback ID go to CommunityChatManager as a pending
        // reply, and the prompt asks for the reply in chat.
        if (slot == 47) {
            player.closeInventory();
            player.sendMessage(
                    ChatColor.AQUA + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Please type your reply in chat for feedback " +
                    feedbackID + "."
            );
            CommunityChatManager.setPendingCommunityReply(player.getUniqueId(), feedbackID);
            return;
        }
        if (slot >= 10 && slot < 15) {
            // Slot 12 on page 1 gives 2 + 5 = 7, shown as reply #8.
            int index = slot - 10 + replyPage * 5;
            if (index < replies.size()) {
                player.sendMessage(
                        ChatColor.AQUA + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] You selected reply #" + (index + 1) + "."
                );
            }
        }
    }

    /**
     * Deletes the reply under a right-clicked slot for players with the feedback.manage
     * permission. It uses the same slot-to-index mapping as handleInventoryClick, then persists
     * the change and reopens the page.
     */
    public static void handleRightClick(Player player, int slot) {
        if (!player.hasPermission("feedback.manage")) {
            player.sendMessage(ChatColor.RED + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] You do not have permission to delete replies.");
            return;
        }
        UUID viewer = player.getUniqueId();
        String feedbackID = feedbackIDs.get(viewer);
        List<String> replies = repliesByPlayer.get(viewer);
        if (feedbackID == null || replies == null) {
            return;
        }
        int replyPage = replyPages.getOrDefault(viewer, 0);
        if (slot >= 10 && slot < 15) {
            int index = slot - 10 + replyPage * 5;
            if (index >= 0 && index < replies.size()) {
                // The removal edits the viewer's recorded list, and that list is then set on the
                // entry fetched by ID before saving.
                replies.remove(index);
                FeedbackEntry entry = FeedbackPlugin.getInstance().getFeedbackManager().getFeedbackById(feedbackID);
                if (entry != null) {
                    entry.setAdminReplies(replies);
                    FeedbackPlugin.getInstance().getFeedbackManager().saveFeedbacks();
                }
                player.sendMessage(ChatColor.GREEN + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Reply removed.");
                // The redraw stays on the same page, so deleting the only reply on a later page
                // leaves that page empty apart from its arrows.
                open(player, feedbackID, replyPage);
            }
        }
    }
}
