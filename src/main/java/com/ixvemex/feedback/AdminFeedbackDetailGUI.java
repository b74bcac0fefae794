/*
 * Shows one feedback entry in a 27-slot inventory with buttons to cycle its status, start a chat
 * reply, toggle its lock, and save. open looks up the entry and draws it. handleInventoryClick
 * recovers the ID from the title of the open inventory, fetches the entry again, and changes it in
 * memory. It then queues a notification for the entry's player through NotificationManager and
 * redraws. The title built in open and the prefix stripped in handleInventoryClick must stay in
 * step, because the ID travels only through the title.
 */
package com.ixvemex.feedback;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AdminFeedbackDetailGUI {

    /**
     * If the ID is unknown, the admin gets a message and no inventory opens.
     */
    public static void open(Player admin, String feedbackID) {
        FeedbackEntry entry = FeedbackPlugin.getInstance().getFeedbackManager().getFeedbackById(feedbackID);
        if (entry == null) {
            admin.sendMessage(ChatColor.RED + "Feedback with ID " + feedbackID + " not found.");
            return;
        }
        // The title ends with the raw ID, and handleInventoryClick reads it back from there.
        Inventory inv = Bukkit.createInventory(null, 27, ChatColor.DARK_RED + "Feedback Details: " + feedbackID);

        ItemStack statusItem = new ItemStack(Material.GRAY_DYE, 1, (short)8);
        ItemMeta statusMeta = statusItem.getItemMeta();
        // The status is shown exactly as stored, keeping its case.
        statusMeta.setDisplayName(ChatColor.AQUA + "Status: " + entry.getStatus());
        statusMeta.setLore(Arrays.asList(
                ChatColor.GRAY + "Click to cycle status",
                ChatColor.GRAY + "Pending, Reviewed, Resolved"
        ));
        statusItem.setItemMeta(statusMeta);
        // The four buttons sit in the middle row at slots 10, 12, 14 and 16, with confirm centred
        // below them at slot 22.
        inv.setItem(10, statusItem);

        ItemStack replyItem = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta replyMeta = replyItem.getItemMeta();
        replyMeta.setDisplayName(ChatColor.GREEN + "Reply to Feedback");
        replyMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to add a reply"));
        replyItem.setItemMeta(replyMeta);
        inv.setItem(12, replyItem);

        // The colour and label show the current lock state, so the redraw after a toggle flips
        // both.
        Material lockMaterial = entry.isLocked() ? Material.REDSTONE_BLOCK : Material.LAPIS_BLOCK;
        String lockText = entry.isLocked() ? "Unlock Feedback" : "Lock Feedback";
        ItemStack lockItem = new ItemStack(lockMaterial);
        ItemMeta lockMeta = lockItem.getItemMeta();
        lockMeta.setDisplayName(ChatColor.YELLOW + lockText);
        lockMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to toggle lock status"));
        lockItem.setItemMeta(lockMeta);
        inv.setItem(14, lockItem);

        ItemStack viewItem = new ItemStack(Material.PAPER);
        ItemMeta viewMeta = viewItem.getItemMeta();
        viewMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "View Feedback");
        viewMeta.setLore(Arrays.asList(
                ChatColor.GRAY + "Category: " + entry.getCategory(),
                ChatColor.GRAY + "Feedback:",
                ChatColor.WHITE + entry.getFeedbackText()
        ));
        viewItem.setItemMeta(viewMeta);
        inv.setItem(16, viewItem);

        ItemStack confirmItem = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta confirmMeta = confirmItem.getItemMeta();
        confirmMeta.setDisplayName(ChatColor.GREEN + "Confirm Changes");
        confirmItem.setItemMeta(confirmMeta);
        inv.setItem(22, confirmItem);

        admin.openInventory(inv);
    }

    /**
     * The admin's currently open inventory must be this detail view, since the feedback ID comes
     * from its title.
     */
    public static void handleInventoryClick(Player admin, int slot) {
        // Use the open inventory view to determine the detail view.
        InventoryView view = admin.getOpenInventory();
        // stripColor removes the DARK_RED prefix, so the replace below leaves only the ID. For
        // example, "Feedback Details: abc" becomes "abc".
        String title = ChatColor.stripColor(view.getTitle());
        // The feedback ID is embedded in the title.
        String feedbackID = title.replace("Feedback Details: ", "");
        // The entry is fetched again instead of being kept from open, so a missing entry is
        // reported here as well.
        FeedbackEntry entry = FeedbackPlugin.getInstance().getFeedbackManager().getFeedbackById(feedbackID);
        if (entry == null) {
            admin.sendMessage(ChatColor.RED + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Feedback with ID " + feedbackID + " not found.");
            return;
        }
        if (slot == 10) {
            String currentStatus = entry.getStatus();
            String newStatus;
            // The compare ignores case and cycles Pending to Reviewed to Resolved and back to
            // Pending. Any other stored text, such as "Closed", also goes to Pending.
            if (currentStatus.equalsIgnoreCase("Pending"))
                newStatus = "Reviewed";
            else if (currentStatus.equalsIgnoreCase("Reviewed"))
                newStatus = "Resolved";
            else
                newStatus = "Pending";
            // This change is only in memory until the confirm button's save.
            entry.setStatus(newStatus);
            admin.sendMessage(ChatColor.YELLOW + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Status changed to " + newStatus);
            // Add notification entry for the player.
            NotificationManager.addStatusNotification(entry.getPlayerUUID(), feedbackID, newStatus);
            // Reopening redraws the status button with its new value.
            open(admin, feedbackID);
        } else if (slot == 12) {
            // The inventory closes so the admin can type. The ID recorded next replaces any reply
            // already pending for this admin.
            admin.closeInventory();
            admin.sendMessage(ChatColor.AQUA + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Please type your reply in chat for feedback " + feedbackID + ". (This will not be sent publicly)");
            AdminChatManager.setPendingReply(admin.getUniqueId(), feedbackID);
        } else if (slot == 14) {
            // The message and the notification both read the lock value after the toggle.
            entry.setLocked(!entry.isLocked());
            admin.sendMessage(ChatColor.YELLOW + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Feedback lock toggled. Now locked: " + entry.isLocked());
            // Add notification for lock toggling.
            NotificationManager.addLockNotification(entry.getPlayerUUID(), feedbackID, entry.isLocked());
            open(admin, feedbackID);
        } else if (slot == 22) {
            // This is the only write to storage in this class. Status and lock edits made above
            // stay in memory until a save runs.
            FeedbackPlugin.getInstance().getFeedbackManager().saveFeedbacks();
            admin.sendMessage(ChatColor.GREEN + "[\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a71\u00a78F\u00a7x\u00a70\u00a77\u00a7F\u00a7B\u00a72\u00a7Ae\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a73\u00a7Ce\u00a7x\u00a70\u00a76\u00a7F\u00a7C\u00a74\u00a7Dd\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a75\u00a7Fb\u00a7x\u00a70\u00a75\u00a7F\u00a7D\u00a77\u00a71a\u00a7x\u00a70\u00a74\u00a7F\u00a7D\u00a78\u00a73c\u00a7x\u00a70\u00a74\u00a7F\u00a7E\u00a79\u00a75k\u00a7x\u00a70\u00a73\u00a7F\u00a7E\u00a7A\u00a76i\u00a7x\u00a70\u00a73\u00a7F\u00a7F\u00a7B\u00a78f\u00a7x\u00a70\u00a72\u00a7F\u00a7F\u00a7C\u00a7Ay\u00a7r] Feedback changes confirmed and saved.");
            // The inventory closes only after the save call has returned.
            admin.closeInventory();
        }
    }
}
