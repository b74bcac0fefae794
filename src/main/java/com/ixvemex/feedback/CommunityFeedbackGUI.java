/*
 * Shows public feedback to a player as a paged 54-slot chest and turns clicks in that chest into
 * actions. open pulls every entry from the plugin's feedback manager, keeps only public ones,
 * sorts them, slices out one page and draws one row of buttons per entry. It also stores that
 * slice and the page number for the player. handleInventoryClick reads those two maps back to turn
 * a slot number into an entry and a column. The column then decides what happens: replies, a vote,
 * the ID or a delete. open must have run for the player before a click is handled, and every
 * action that changes data saves and calls open again.
 */
package com.ixvemex.feedback;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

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
 * Holds no instance state; everything lives in the two static maps keyed by player UUID, so
 * concurrent viewers do not share pages.
 */
public class CommunityFeedbackGUI {

    /**
     * One list and one page number are held per player. handleInventoryClick resolves slots
     * through whatever that player's most recent open call stored here.
     */
    private static final Map<UUID, List<FeedbackEntry>> entriesByPlayer = new HashMap<>();
    /**
     * A player with no stored page is treated as being on page 0 by the click handler.
     */
    private static final Map<UUID, Integer> pagesByPlayer = new HashMap<>();

    /**
     * Builds and opens one page of public feedback, newest first, five entries to a page, one
     * entry per row. Page is zero-based and is stored for the player so later clicks can be mapped
     * back to entries.
     */
    public static void open(Player player, int page) {
        pagesByPlayer.put(player.getUniqueId(), page);
        // The 54 slots form six rows of nine: rows 0 to 4 hold entries and row 5 holds only the
        // arrows at 45 (its first slot) and 53 (its last). The title shows the page one-based, so
        // page 0 reads "Page 1".
        Inventory inv = Bukkit.createInventory(null, 54, ChatColor.DARK_GREEN + "Community Feedback (Page " + (page + 1) + ")");

        // The list is rebuilt from the manager on every open, so a reopen after a vote or delete
        // shows current counts and drops removed entries.
        List<FeedbackEntry> publicEntries = FeedbackPlugin.getInstance().getFeedbackManager()
                .getAllFeedbacks().stream()
                .filter(FeedbackEntry::isPublicFeedback)
                .sorted(Comparator.comparing(FeedbackEntry::getCreated).reversed())
                .collect(Collectors.toList());

        int entriesPerPage = 5;
        int startIndex = page * entriesPerPage;
        // Both bounds are clamped to the list size. With 12 public entries, page 2 gives start 10
        // and the slice 10..12, which is two rows. Page 3 gives min(15, 12) = 12 for both bounds,
        // an empty slice, so no rows are drawn.
        List<FeedbackEntry> currentEntries = publicEntries.subList(Math.min(startIndex, publicEntries.size()), Math.min(startIndex + entriesPerPage, publicEntries.size()));
        // The stored slice is what clicks resolve against until the next open replaces it, even if
        // the manager's data changes meanwhile.
        entriesByPlayer.put(player.getUniqueId(), currentEntries);

        int row = 0;
        for (FeedbackEntry entry : currentEntries) {
            // Each entry is displayed on one row; the vote and delete buttons are custom heads
            // and the replies button is a book.
            int baseSlot = row * 9;

            // Player Head
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta headMeta = (SkullMeta) head.getItemMeta();
            OfflinePlayer op = Bukkit.getOfflinePlayer(entry.getPlayerUUID());
            headMeta.setOwningPlayer(op);
            headMeta.setDisplayName(ChatColor.GOLD + op.getName());
            headMeta.setLore(List.of(ChatColor.GRAY + "Feedback by " + op.getName()));
            head.setItemMeta(headMeta);
            // Column 0 holds the author's head; column 1 is left empty.
            inv.setItem(baseSlot, head);

            // Status
            ItemStack statusItem = new ItemStack(Material.GRAY_DYE, 1, (short) 8);
            ItemMeta statusMeta = statusItem.getItemMeta();
            statusMeta.setDisplayName(ChatColor.AQUA + "Status: " + entry.getStatus());
            statusItem.setItemMeta(statusMeta);
            inv.setItem(baseSlot + 2, statusItem);

            // Comment
            ItemStack commentItem = new ItemStack(Material.PAPER);
            ItemMeta commentMeta = commentItem.getItemMeta();
            commentMeta.setDisplayName(ChatColor.WHITE + "Comment");
            // The comment text becomes lore through Utils.splitString with a width argument of 20,
            // one lore line per returned string.
            List<String> commentLines = Utils.splitString(entry.getFeedbackText(), 20);
            commentMeta.setLore(commentLines);
            commentItem.setItemMeta(commentMeta);
            inv.setItem(baseSlot + 3, commentItem);

            // Replies Button (Book and Quill)
            ItemStack repliesItem = new ItemStack(Material.WRITABLE_BOOK);
            ItemMeta repliesMeta = repliesItem.getItemMeta();
            repliesMeta.setDisplayName(ChatColor.GREEN + "View Replies");
            repliesMeta.setLore(List.of(ChatColor.GRAY + "Click to view replies"));
            repliesItem.setItemMeta(repliesMeta);
            inv.setItem(baseSlot + 4, repliesItem);

            // Upvote Button (custom player head)
            ItemStack upvoteItem = FeedbackGUI.getCustomHead("upvote_base64_placeholder", ChatColor.GREEN + "Upvote", List.of(ChatColor.GRAY + "Upvotes: " + entry.getUpvotes()));
            inv.setItem(baseSlot + 5, upvoteItem);

            // Downvote Button (custom player head)
            ItemStack downvoteItem = FeedbackGUI.getCustomHead("downvote_base64_placeholder", ChatColor.RED + "Downvote", List.of(ChatColor.GRAY + "Downvotes: " + entry.getDownvotes()));
            inv.setItem(baseSlot + 6, downvoteItem);

            // ID Button (Hidden for non-staff/non-creator)
            if (player.hasPermission("feedback.manage") || player.getUniqueId().equals(entry.getPlayerUUID())) {
                ItemStack idItem = new ItemStack(Material.PAPER);
                ItemMeta idMeta = idItem.getItemMeta();
                idMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "ID: " + entry.getId());
                idItem.setItemMeta(idMeta);
                inv.setItem(baseSlot + 7, idItem);
            } else {
                inv.setItem(baseSlot + 7, new ItemStack(Material.AIR));
            }

            // Delete Button (Trashcan Head, hidden for non-staff/non-creator)
            if (player.hasPermission("feedback.manage") || player.getUniqueId().equals(entry.getPlayerUUID())) {
                ItemStack deleteItem = FeedbackGUI.getCustomHead("trashcan_base64_placeholder", ChatColor.RED + "Delete", List.of(ChatColor.GRAY + "Click to delete this feedback"));
                inv.setItem(baseSlot + 8, deleteItem);
            } else {
                inv.setItem(baseSlot + 8, new ItemStack(Material.AIR));
            }

            // The slice holds at most five entries, so row stops at 5 and the last entry slot is 4
            // * 9 + 8 = 44, below the arrow slots.
            row++;
        }

        // Next/Previous Page arrows
        if ((page + 1) * entriesPerPage < publicEntries.size()) {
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

        // Opening the new inventory replaces whatever chest the player had open, so each reopen
        // redraws the whole page.
        player.openInventory(inv);
    }

    /**
     * Maps a raw slot in the player's open page to an action. The arrows are tested first, then
     * the slot is split into row and column against the slice stored by the last open.
     */
    public static void handleInventoryClick(Player player, int slot) {
        List<FeedbackEntry> currentEntries = entriesByPlayer.get(player.getUniqueId());
        int currentPage = pagesByPlayer.getOrDefault(player.getUniqueId(), 0);
        if (slot == 53) {
            // The next arrow only exists while public entries remain past this page
            if ((currentPage + 1) * 5 < FeedbackPlugin.getInstance().getFeedbackManager().getAllFeedbacks().stream()
                    .filter(FeedbackEntry::isPublicFeedback).count()) {
                open(player, currentPage + 1);
            }
            return;
        }
        if (slot == 45) {
            // The previous-page arrow only exists past the first page
            if (currentPage > 0) {
                open(player, currentPage - 1);
            }
            return;
        }

        int row = slot / 9;
        // Rows beyond the entries shown are ignored, including row 5 once its two arrow slots have
        // been handled. With three entries, a click in slot 30 gives row 3 and does nothing.
        if (row < 0 || row >= currentEntries.size()) return;

        FeedbackEntry entry = currentEntries.get(row);
        int baseSlot = row * 9;
        // This is the column within the row. For example, slot 23 gives row 2 and column 23 - 18 =
        // 5, an upvote on the third entry of the page. Columns 0 to 3 match no case and do
        // nothing.
        int relativeSlot = slot - baseSlot;

        switch (relativeSlot) {
            case 4: // View Replies button (Book)
                CommunityFeedbackRepliesGUI.open(player, entry.getId(), 0);
                break;
            case 5: // Upvote
                int currentVote = entry.getVote(player.getUniqueId());
                // A current vote of 1 is treated as already upvoted and changes nothing. Any other
                // value goes to toggleVote with 1.
                if (currentVote == 1) {
                    player.sendMessage(ChatColor.YELLOW + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] You have already upvoted this feedback.");
                } else {
                    entry.toggleVote(player.getUniqueId(), 1);
                    player.sendMessage(ChatColor.GREEN + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Upvoted feedback " + entry.getId() + " (" + entry.getUpvotes() + " upvotes).");
                    // The change is saved before reopening, and the reopen at the same page
                    // redraws the vote counts from the updated entry.
                    FeedbackPlugin.getInstance().getFeedbackManager().saveFeedbacks();
                    open(player, currentPage);
                }
                break;
            case 6: // Downvote
                int currentVoteDown = entry.getVote(player.getUniqueId());
                // This mirrors the upvote case with -1 as the stored vote for a downvote.
                if (currentVoteDown == -1) {
                    player.sendMessage(ChatColor.YELLOW + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] You have already downvoted this feedback.");
                } else {
                    entry.toggleVote(player.getUniqueId(), -1);
                    player.sendMessage(ChatColor.RED + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Downvoted feedback " + entry.getId() + " (" + entry.getDownvotes() + " downvotes).");
                    FeedbackPlugin.getInstance().getFeedbackManager().saveFeedbacks();
                    open(player, currentPage);
                }
                break;
            case 7: // ID Button - Clickable to Copy
                // The message is an Adventure component so that clicking it copies the ID through
                // a copy-to-clipboard click event, with a hover hint.
                Component copyComponent = Component.text("[CLICK TO COPY]", NamedTextColor.GREEN)
                        .clickEvent(ClickEvent.copyToClipboard(entry.getId()))
                        .hoverEvent(HoverEvent.showText(Component.text("Click to copy Feedback ID")));

                Component message = Component.text("Feedback ID: " + entry.getId() + " ").append(copyComponent);
                // A component with a click event is sent through the plugin's Adventure audience
                // for this player rather than through the plain-string sendMessage.
                FeedbackPlugin.getInstance().adventure().player(player).sendMessage(message);
                break;
            case 8: // Delete
                // Permission is checked again here because this method receives only a slot, not
                // the item that was drawn in it.
                if (player.hasPermission("feedback.manage") || player.getUniqueId().equals(entry.getPlayerUUID())) {
                    // The entry is removed before reopening so the rebuilt page no longer lists
                    // it. Later entries shift up, and the page may come out empty if this was its
                    // only row.
                    FeedbackPlugin.getInstance().getFeedbackManager().removeFeedback(entry.getId());
                    player.sendMessage(ChatColor.RED + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Feedback " + entry.getId() + " deleted.");
                    open(player, currentPage);
                } else {
                    player.sendMessage(ChatColor.RED + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] You do not have permission to do this.");
                }
                break;
        }
    }
}
