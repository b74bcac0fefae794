/*
 * Builds and drives a chest-style feedback form for each player, keeping each player's in-progress
 * state in a static map keyed by UUID. One entry point opens an editable form and reuses any
 * stored session. The other fills a session from an existing FeedbackEntry and may lock it
 * read-only. Slot clicks passed to handleInventoryClick change the session, then reopen the form
 * to redraw it. The text slot instead closes the form and arms handleChatInput to take the
 * player's next chat message. Confirming with a category and text builds a FeedbackEntry, hands it
 * to the feedback manager and the Discord integration, alerts online holders of feedback.logs, and
 * drops the session.
 */
package com.ixvemex.feedback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class FeedbackGUI {
    /**
     * Holds at most one session per player UUID. Entries live until a successful confirm removes
     * them, so an abandoned form comes back with its text, category and ID the next time the
     * editable form opens.
     */
    private static HashMap<UUID, FeedbackSession> sessions = new HashMap<>();

    // Open the GUI for creating new feedback (editable mode)
    public static void openFeedbackGUI(Player player) {
        // getOrDefault does not store the new session, so the put below is what registers it. An
        // existing session, including one left by the viewing form, keeps its text, ID and replies
        // and is made editable again.
        FeedbackSession session = sessions.getOrDefault(player.getUniqueId(), new FeedbackSession());
        session.readOnly = false;
        sessions.put(player.getUniqueId(), session);

        String guiTitlePrefix = FeedbackPlugin.getInstance().getConfig().getString("feedback.guiTitlePrefix", "[Feedback] ");
        // Items go into slots up to 26, so the configured size must be at least 27 and, for a
        // chest inventory, a multiple of 9.
        int guiSize = FeedbackPlugin.getInstance().getConfig().getInt("feedback.guiSize", 27);
        // The title here is fixed, unlike the viewing form, whose title ends with the entry ID.
        Inventory inv = Bukkit.createInventory(null, guiSize, ChatColor.BLUE + "Feedback Form");

        // Category Selector
        ItemStack categoryItem = new ItemStack(Material.BOOK);
        ItemMeta catMeta = categoryItem.getItemMeta();
        // The label reads the session's index, so a fresh session shows Not Selected until slot 10
        // is clicked.
        catMeta.setDisplayName(ChatColor.GOLD + "Category: " + session.getCurrentCategory());
        catMeta.setLore(Arrays.asList("Click to cycle categories"));
        categoryItem.setItemMeta(catMeta);
        inv.setItem(10, categoryItem);

        // Feedback Text Input
        ItemStack textItem = new ItemStack(Material.PAPER);
        ItemMeta textMeta = textItem.getItemMeta();
        textMeta.setDisplayName(ChatColor.GREEN + "Feedback Text");
        List<String> textLore = new ArrayList<>();
        // Stored text is split by Utils.splitString into separate gray lore lines. Null or empty
        // text shows a prompt instead.
        if (session.feedbackText != null && !session.feedbackText.isEmpty()) {
            List<String> splitText = Utils.splitString(session.feedbackText);
            for (String line : splitText) {
                textLore.add(ChatColor.GRAY + line);
            }
        } else {
            textLore.add(ChatColor.GRAY + "Click to enter your feedback");
        }
        textMeta.setLore(textLore);
        textItem.setItemMeta(textMeta);
        inv.setItem(12, textItem);

        // Notifications
        ItemStack notifItem = new ItemStack(Material.NOTE_BLOCK);
        ItemMeta notifMeta = notifItem.getItemMeta();
        notifMeta.setDisplayName(ChatColor.YELLOW + "Notifications");
        notifMeta.setLore(Arrays.asList(ChatColor.GRAY + "Check for admin replies"));
        notifItem.setItemMeta(notifMeta);
        inv.setItem(14, notifItem);

        // Status (display only for new feedback)
        ItemStack statusItem = new ItemStack(Material.GRAY_DYE, 1, (short) 8);
        ItemMeta statusMeta = statusItem.getItemMeta();
        statusMeta.setDisplayName(ChatColor.AQUA + "Status: " + (session.status != null ? session.status : "Pending"));
        statusItem.setItemMeta(statusMeta);
        inv.setItem(16, statusItem);

        // Public Feedback Toggle
        ItemStack publicToggleItem = new ItemStack(Material.LEVER);
        ItemMeta toggleMeta = publicToggleItem.getItemMeta();
        toggleMeta.setDisplayName(session.publicFeedback ? ChatColor.GREEN + "Public Feedback: ON" : ChatColor.RED + "Public Feedback: OFF");
        toggleMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to toggle public feedback"));
        publicToggleItem.setItemMeta(toggleMeta);
        inv.setItem(20, publicToggleItem);

        // Feedback ID (auto-generated)
        if (session.feedbackID == null || session.feedbackID.isEmpty()) {
            session.feedbackID = Utils.generateFeedbackID();
        }
        ItemStack idItem = new ItemStack(Material.PAPER);
        ItemMeta idMeta = idItem.getItemMeta();
        idMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Feedback ID");
        List<String> idLore = new ArrayList<>();
        idLore.add(ChatColor.GRAY + session.feedbackID);
        idLore.add(ChatColor.GRAY + "Click to copy to clipboard");
        idMeta.setLore(idLore);
        idItem.setItemMeta(idMeta);
        inv.setItem(22, idItem);

        // Confirm Button
        ItemStack confirmItem = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta confirmMeta = confirmItem.getItemMeta();
        confirmMeta.setDisplayName(ChatColor.GREEN + "Confirm Feedback");
        confirmMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to submit your feedback"));
        confirmItem.setItemMeta(confirmMeta);
        inv.setItem(26, confirmItem);

        // With feedback.debug on, the player is told the real inventory size, which helps check
        // the guiSize setting.
        if (FeedbackPlugin.getInstance().getConfig().getBoolean("feedback.debug", false)) {
            player.sendMessage(ChatColor.GRAY + "[DEBUG] Opening Feedback Form GUI with size " + inv.getSize());
        }
        player.openInventory(inv);
    }

    // Open the GUI in viewing mode for existing feedback
    public static void openFeedbackGUI(Player player, FeedbackEntry entry, boolean editable) {
        // Viewing always starts a fresh session and replaces any form in progress for this player.
        // Text, ID, the public flag and a copy of the admin replies come from the entry, while
        // category and status come from config defaults.
        FeedbackSession session = new FeedbackSession();
        String defaultCat = FeedbackPlugin.getInstance().getConfig().getString("feedback.defaultCategory", "Bug");
        session.categoryIndex = getCategoryIndexFromCategory(defaultCat);
        session.feedbackText = entry.getFeedbackText();
        String defaultStat = FeedbackPlugin.getInstance().getConfig().getString("feedback.defaultStatus", "Pending");
        session.status = defaultStat;
        session.feedbackID = entry.getId();
        session.publicFeedback = entry.isPublicFeedback();
        // The replies are copied, so clearing them from the session once read does not alter the
        // list held by the entry.
        session.adminReplies = new ArrayList<>(entry.getAdminReplies());
        // With editable false, handleInventoryClick rejects every slot, including the notification
        // and ID-copy slots.
        session.readOnly = !editable;
        sessions.put(player.getUniqueId(), session);

        int guiSize = FeedbackPlugin.getInstance().getConfig().getInt("feedback.guiSize", 27);
        Inventory inv = Bukkit.createInventory(null, guiSize, ChatColor.BLUE + "Feedback Form - " + entry.getId());

        // Category Selector
        ItemStack categoryItem = new ItemStack(Material.BOOK);
        ItemMeta catMeta = categoryItem.getItemMeta();
        catMeta.setDisplayName(ChatColor.GOLD + "Category: " + session.getCurrentCategory());
        catMeta.setLore(Arrays.asList("Click to cycle categories"));
        categoryItem.setItemMeta(catMeta);
        inv.setItem(10, categoryItem);

        // Feedback Text Input
        ItemStack textItem = new ItemStack(Material.PAPER);
        ItemMeta textMeta = textItem.getItemMeta();
        textMeta.setDisplayName(ChatColor.GREEN + "Feedback Text");
        List<String> textLore = new ArrayList<>();
        if (session.feedbackText != null && !session.feedbackText.isEmpty()) {
            List<String> splitText = Utils.splitString(session.feedbackText);
            for (String line : splitText) {
                textLore.add(ChatColor.GRAY + line);
            }
        } else {
            textLore.add(ChatColor.GRAY + "No feedback submitted.");
        }
        textMeta.setLore(textLore);
        textItem.setItemMeta(textMeta);
        inv.setItem(12, textItem);

        // Notifications
        ItemStack notifItem = new ItemStack(Material.NOTE_BLOCK);
        ItemMeta notifMeta = notifItem.getItemMeta();
        notifMeta.setDisplayName(ChatColor.YELLOW + "Notifications");
        notifMeta.setLore(Arrays.asList(ChatColor.GRAY + "Check for admin replies"));
        notifItem.setItemMeta(notifMeta);
        inv.setItem(14, notifItem);

        // Status (display only)
        ItemStack statusItem = new ItemStack(Material.GRAY_DYE, 1, (short) 8);
        ItemMeta statusMeta = statusItem.getItemMeta();
        statusMeta.setDisplayName(ChatColor.AQUA + "Status: " + (session.status != null ? session.status : "Pending"));
        statusItem.setItemMeta(statusMeta);
        inv.setItem(16, statusItem);

        // Public Feedback Toggle Button (clicks are ignored in read-only mode)
        ItemStack publicToggleItem = new ItemStack(Material.LEVER);
        ItemMeta toggleMeta = publicToggleItem.getItemMeta();
        toggleMeta.setDisplayName(session.publicFeedback ? ChatColor.GREEN + "Public Feedback: ON" : ChatColor.RED + "Public Feedback: OFF");
        toggleMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to toggle public feedback"));
        publicToggleItem.setItemMeta(toggleMeta);
        inv.setItem(20, publicToggleItem);

        // Feedback ID
        ItemStack idItem = new ItemStack(Material.PAPER);
        ItemMeta idMeta = idItem.getItemMeta();
        idMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "Feedback ID");
        List<String> idLore = new ArrayList<>();
        idLore.add(ChatColor.GRAY + session.feedbackID);
        idLore.add(ChatColor.GRAY + "Click to copy to clipboard");
        idMeta.setLore(idLore);
        idItem.setItemMeta(idMeta);
        inv.setItem(22, idItem);

        // Confirm Button
        ItemStack confirmItem = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta confirmMeta = confirmItem.getItemMeta();
        confirmMeta.setDisplayName(ChatColor.GREEN + "Confirm Feedback");
        confirmMeta.setLore(Arrays.asList(ChatColor.GRAY + "Click to submit your feedback"));
        confirmItem.setItemMeta(confirmMeta);
        inv.setItem(26, confirmItem);

        if (FeedbackPlugin.getInstance().getConfig().getBoolean("feedback.debug", false)) {
            player.sendMessage(ChatColor.GRAY + "[DEBUG] Opening Feedback Form GUI for feedback " + session.feedbackID);
        }
        player.openInventory(inv);
    }

    // Helper: Map a category string to its index
    private static int getCategoryIndexFromCategory(String category) {
        // Matching ignores case and returns the first hit, so bug gives 1 and an unknown name such
        // as Feature gives 0, Not Selected. This list, the one in createCategoryItem and the one
        // in FeedbackSession must keep the same order, because an index taken from one is read
        // against another.
        String[] categories = {"Not Selected", "Bug", "Suggestion", "Report", "Comment"};
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equalsIgnoreCase(category)) {
                return i;
            }
        }
        return 0;
    }

    // Method for creating category items using vanilla books with different names.
    private static ItemStack createCategoryItem(int categoryIndex) {
        String[] categories = {"Not Selected", "Bug", "Suggestion", "Report", "Comment"};
        // The modulo keeps a non-negative index inside the five entries, for example 7 gives 2,
        // Suggestion.
        String current = categories[categoryIndex % categories.length];
        String[] textures = {
            "Default Book",   // Not Selected
            "Default Book",   // Bug
            "Default Book",   // Suggestion
            "Default Book",   // Report
            "Default Book"    // Comment
        };
        List<String> lore = Arrays.asList(
            ChatColor.GRAY + "Click to cycle through options:",
            ChatColor.GRAY + String.join(", ", categories)
        );
        return getCustomHead(textures[categoryIndex % textures.length], ChatColor.GOLD + "Category: " + current, lore);
    }
    
    // This method returns a vanilla book item with the specified display name and lore.
    public static ItemStack getCustomHead(String baseName, String displayName, List<String> lore) {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(displayName);
        meta.setLore(lore);
        // getItemMeta hands out a copy, so the edited name and lore only take effect once the meta
        // is written back here. The same step closes every item built in this class.
        item.setItemMeta(meta);
        return item;
    }

    // Handle inventory click events
    public static void handleInventoryClick(Player player, int slot) {
        // Players without a session are ignored, so a click after a confirm, which removes the
        // session, does nothing.
        FeedbackSession session = sessions.get(player.getUniqueId());
        if (session == null) return;
        // A read-only session answers every slot with the same notice and changes nothing.
        if (session.readOnly) {
            player.sendMessage(ChatColor.YELLOW + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Viewing mode: This feedback is read-only.");
            return;
        }
        switch (slot) {
            case 10: // Cycle Category
                session.cycleCategory();
                player.sendMessage(ChatColor.YELLOW + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Category set to: " + session.getCurrentCategory());
                // Reopening rebuilds the whole form from the session, which is how the new
                // category label appears. readOnly is already false at this point, so the reset
                // inside openFeedbackGUI changes nothing.
                openFeedbackGUI(player);
                break;
            case 12: // Feedback Text Input
                // The form is closed so the player can type. The flag set next makes
                // handleChatInput treat the very next chat message from this player as the
                // feedback text.
                player.closeInventory();
                player.sendMessage(ChatColor.AQUA + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Please type your feedback in chat. Remember: do not misuse the system.");
                session.waitingForFeedbackText = true;
                break;
            case 14: // Notifications
                // Replies are shown once and then cleared from the session, so a second click
                // reports no new notifications.
                if (!session.adminReplies.isEmpty()) {
                    player.sendMessage(ChatColor.LIGHT_PURPLE + "Admin Replies:");
                    for (String reply : session.adminReplies) {
                        player.sendMessage(ChatColor.GRAY + reply);
                    }
                    session.adminReplies.clear();
                } else {
                    player.sendMessage(ChatColor.GRAY + "No new notifications.");
                }
                break;
            case 20: // Toggle Public Feedback
                session.publicFeedback = !session.publicFeedback;
                player.sendMessage(ChatColor.YELLOW + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Public Feedback toggled to " + (session.publicFeedback ? "ON" : "OFF"));
                openFeedbackGUI(player);
                break;
            case 22: // Feedback ID copy with hover text
                String fid = session.feedbackID;
                // The ID is sent as an Adventure component through the plugin's audience. The
                // green tag copies the ID to the clipboard on click and shows a hover hint, which
                // plain string messages cannot do.
                Component clickablePart = Component.text("[CLICK TO COPY]", NamedTextColor.GREEN)
                    .clickEvent(ClickEvent.copyToClipboard(fid))
                    .hoverEvent(HoverEvent.showText(Component.text("Click to copy Feedback ID")));
                Component finalMsg = Component.text("Feedback ID: " + fid + " ").append(clickablePart);
                FeedbackPlugin.getInstance().adventure().player(player).sendMessage(finalMsg);
                break;
            case 26: // Confirm Feedback
                // Both a chosen category and non-empty text are required. The ID and public flag
                // always hold values by this point, so they are not checked.
                if (session.getCurrentCategory().equals("Not Selected") || session.feedbackText == null || session.feedbackText.isEmpty()) {
                    player.sendMessage(ChatColor.RED + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Please complete all required fields before confirming.");
                    return;
                }
                // The entry takes the session's ID, the player's UUID, category, text and public
                // flag, with status fixed to Pending and the current time.
                FeedbackEntry entry = new FeedbackEntry(
                    session.feedbackID,
                    player.getUniqueId(),
                    session.getCurrentCategory(),
                    session.feedbackText,
                    "Pending",
                    new Date(),
                    false,
                    session.publicFeedback
                );
                // Storing comes first, then the Discord embed, then a chat alert that quotes the
                // text and ID to each online player holding feedback.logs.
                FeedbackPlugin.getInstance().getFeedbackManager().addFeedback(entry);
                DiscordIntegration.sendNewFeedbackEmbed(entry);
                // Notify admins with permission feedback.logs
                Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.hasPermission("feedback.logs"))
                    .forEach(p -> p.sendMessage(ChatColor.AQUA + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] New Feedback from " + player.getName() + " [" + entry.getId() + "]: " + session.feedbackText));
                player.sendMessage(ChatColor.GREEN + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Feedback submitted successfully!");
                // Removing the session means the next editable form starts blank with a newly
                // generated ID.
                sessions.remove(player.getUniqueId());
                player.closeInventory();
                break;
        }
    }

    /**
     * Returns true only when this player's session is waiting for text. The message then becomes
     * the feedback text as is, replacing any earlier text. The flag is cleared so later messages
     * are left alone and false is returned for them.
     */
    public static boolean handleChatInput(Player player, String message) {
        FeedbackSession session = sessions.get(player.getUniqueId());
        if (session != null && session.waitingForFeedbackText) {
            session.feedbackText = message;
            session.waitingForFeedbackText = false;
            player.sendMessage(ChatColor.GREEN + "[§x§0§7§F§B§1§8F§x§0§7§F§B§2§Ae§x§0§6§F§C§3§Ce§x§0§6§F§C§4§Dd§x§0§5§F§D§5§Fb§x§0§5§F§D§7§1a§x§0§4§F§D§8§3c§x§0§4§F§E§9§5k§x§0§3§F§E§A§6i§x§0§3§F§F§B§8f§x§0§2§F§F§C§Ay§r] Feedback text recorded.");
            // The reopen is deferred with runTask, which runs it on the server's main thread on a
            // later tick, so it does not depend on the thread the chat input arrived on.
            Bukkit.getScheduler().runTask(FeedbackPlugin.getInstance(), () -> openFeedbackGUI(player));
            return true;
        }
        return false;
    }

    /**
     * Mutable per-player form state whose public fields are read and written directly by the
     * methods above. Defaults leave the category at Not Selected, public feedback on and the ID
     * empty until the editable form generates one.
     */
    public static class FeedbackSession {
        public int categoryIndex = 0;
        public String feedbackText = "";
        public String status = "Pending";
        public String feedbackID = "";
        /**
         * Set by the text slot and cleared by handleChatInput after one message.
         */
        public boolean waitingForFeedbackText = false;
        public List<String> adminReplies = new ArrayList<>();
        public boolean publicFeedback = true;
        public boolean readOnly = false;

        public FeedbackSession() {}

        public void cycleCategory() {
            // Steps through the five categories in a loop: from 4, Comment, (4 + 1) % 5 gives 0,
            // Not Selected.
            categoryIndex = (categoryIndex + 1) % 5;
        }

        public String getCurrentCategory() {
            String[] categories = {"Not Selected", "Bug", "Suggestion", "Report", "Comment"};
            // Indexes the array directly, so categoryIndex must stay within 0 to 4. cycleCategory
            // and getCategoryIndexFromCategory only produce values in that range, while the field
            // itself is public and unchecked.
            return categories[categoryIndex];
        }
    }
}
