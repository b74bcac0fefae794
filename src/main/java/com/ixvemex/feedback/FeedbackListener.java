/*
 * Routes chat and inventory-click events to the plugin's feedback views and pending-input flows. A
 * chat message is checked in a fixed order: a pending admin player search, then a pending admin
 * reply, then a pending community reply, and finally the feedback form. The first match consumes
 * the message and cancels it so it is not broadcast. Pending state is read from AdminChatManager
 * and CommunityChatManager and cleared here once consumed. A click is filtered by the view title's
 * coloured prefix, cancelled, and passed with its raw slot to the handler of the view that owns
 * that title.
 */
package com.ixvemex.feedback;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;

public class FeedbackListener implements Listener {

    /**
     * The four input modes are tried in priority order, so a player with both a pending search and
     * a pending reply has the message used as the search; each matching branch returns after
     * consuming the message.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();

        // 1) Handle "Search Player" input for Admin Analytics GUI
        if (AdminChatManager.isPendingSearch(player.getUniqueId())) {
            event.setCancelled(true);
            String playerName = event.getMessage();
            // Pending state is cleared before searching, so the player's next message is ordinary
            // chat again.
            AdminChatManager.clearPendingSearch(player.getUniqueId());
            AdminAnalyticsGUI.search(player, playerName);
            return;
        }

        // 2) Handle Admin Reply input (when an admin is replying to feedback)
        if (AdminChatManager.hasPendingReply(player.getUniqueId())) {
            String feedbackID = AdminChatManager.getPendingReply(player.getUniqueId());
            // The stored reply is prefixed with the admin's name, so "looks good" from admin
            // <name> becomes "<name>: looks good"; addAdminReply ignores an unknown feedbackID,
            // but the confirmation below is still sent.
            FeedbackPlugin.getInstance().getFeedbackManager().addAdminReply(feedbackID, player.getName() + ": " + event.getMessage());
            player.sendMessage(ChatColor.GREEN + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Your reply has been recorded for feedback " + feedbackID);
            AdminChatManager.clearPendingReply(player.getUniqueId());
            event.setCancelled(true);
            // The chat event may arrive off the main server thread, so reopening the detail view
            // is scheduled onto it with runTask.
            Bukkit.getScheduler().runTask(FeedbackPlugin.getInstance(), () -> {
                AdminFeedbackDetailGUI.open(player, feedbackID);
            });
            return;
        }

        // 3) Handle Community Feedback Reply input
        if (CommunityChatManager.hasPendingCommunityReply(player.getUniqueId())) {
            event.setCancelled(true);
            String feedbackID = CommunityChatManager.getPendingCommunityReply(player.getUniqueId());
            FeedbackEntry entry = FeedbackPlugin.getInstance().getFeedbackManager().getFeedbackById(feedbackID);
            // An ID that no longer resolves still clears the pending state, so the player's later
            // messages are not captured.
            if (entry == null) {
                player.sendMessage(ChatColor.RED + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Feedback not found.");
                CommunityChatManager.clearPendingCommunityReply(player.getUniqueId());
                return;
            }
            String reply = player.getName() + ": " + event.getMessage();
            // The reply is appended to the entry's own list, and saveFeedbacks then writes the
            // whole file before the author is notified.
            entry.getAdminReplies().add(reply);
            FeedbackPlugin.getInstance().getFeedbackManager().saveFeedbacks();
            NotificationManager.addReplyNotification(entry.getPlayerUUID(), feedbackID, player.getName(), event.getMessage());
            player.sendMessage(ChatColor.GREEN + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Your reply has been added to feedback " + feedbackID);
            CommunityChatManager.clearPendingCommunityReply(player.getUniqueId());
            // Reopens the replies view at page 0 on the main thread so the new reply is shown.
            Bukkit.getScheduler().runTask(FeedbackPlugin.getInstance(), () ->
                    CommunityFeedbackRepliesGUI.open(player, feedbackID, 0)
            );
            return;
        }

        // 4) Otherwise, handle feedback form input.
        if (FeedbackGUI.handleChatInput(player, event.getMessage())) {
            event.setCancelled(true);
        }
    }

    /**
     * Every click in one of this plugin's views is cancelled before dispatch, so items can't be
     * taken or moved; the handlers receive only the player and the raw slot.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();

        // Titles are the only marker of the plugin's views, so a view whose title fails
        // isFeedbackGUI is left untouched.
        if (!isFeedbackGUI(title)) return;
        event.setCancelled(true);
        // The raw slot indexes the whole view, top inventory first, so clicks in the player's own
        // inventory give numbers past the top inventory's size.
        int slot = event.getRawSlot();

        if (title.startsWith(ChatColor.BLUE + "Feedback Form") || title.startsWith(ChatColor.BLUE + "Feedback Form - ")) {
            FeedbackGUI.handleInventoryClick(player, slot);
        } else if (title.startsWith(ChatColor.DARK_AQUA + "Feedback Analytics")) {
            AdminAnalyticsGUI.handleInventoryClick(player, slot);
        } else if (title.startsWith(ChatColor.DARK_RED + "Feedback Details: ")) {
            AdminFeedbackDetailGUI.handleInventoryClick(player, slot);
        } else if (title.startsWith(ChatColor.DARK_GREEN + "Community Feedback")) {
            CommunityFeedbackGUI.handleInventoryClick(player, slot);
        } else if (title.startsWith(ChatColor.DARK_BLUE + "Feedback Replies")) {
            // Right and left clicks in the replies view go to separate handlers.
            if (event.getClick().isRightClick()) {
                CommunityFeedbackRepliesGUI.handleRightClick(player, slot);
            } else {
                CommunityFeedbackRepliesGUI.handleInventoryClick(player, slot);
            }
        } else if (title.startsWith(ChatColor.BLUE + "Feedback History")) {
            FeedbackHistoryGUI.handleInventoryClick(player, slot);
        } else if (title.startsWith(ChatColor.DARK_AQUA + "Admin Feedback for ")) {
            AdminPlayerFeedbackGUI.handleInventoryClick(player, slot);
        } else if (title.startsWith(ChatColor.DARK_AQUA + "Search Results for ")) {
            // Search results hold player heads in slots below PLAYERS_PER_PAGE. The head's display
            // name, stripped of colour codes, is looked up as a player name, and that player's
            // feedback list opens at page 0.
            if (slot < AdminAnalyticsGUI.PLAYERS_PER_PAGE) {
                ItemStack clicked = event.getCurrentItem();
                // Empty slots or clicks outside the window carry no player head
                if (clicked == null || !clicked.hasItemMeta()) return;
                String display = clicked.getItemMeta().getDisplayName();
                String playerName = ChatColor.stripColor(display);
                OfflinePlayer op = Bukkit.getOfflinePlayer(playerName);
                AdminPlayerFeedbackGUI.open(player, op.getUniqueId(), 0);
            } else if (slot == 49) {
                AdminAnalyticsGUI.open(player, 0);
            }
        }
    }

    /**
     * Lists the same title prefixes as the dispatch chain in onInventoryClick. A new view needs
     * its prefix in both places, or its clicks are either left uncancelled or cancelled but not
     * handled.
     */
    private boolean isFeedbackGUI(String title) {
        return title.startsWith(ChatColor.BLUE + "Feedback Form") ||
                title.startsWith(ChatColor.DARK_AQUA + "Feedback Analytics") ||
                title.startsWith(ChatColor.DARK_RED + "Feedback Details:") ||
                title.startsWith(ChatColor.DARK_GREEN + "Community Feedback") ||
                title.startsWith(ChatColor.DARK_BLUE + "Feedback Replies") ||
                title.startsWith(ChatColor.BLUE + "Feedback History") ||
                title.startsWith(ChatColor.DARK_AQUA + "Admin Feedback for ") ||
                title.startsWith(ChatColor.DARK_AQUA + "Search Results for ");
    }
}
