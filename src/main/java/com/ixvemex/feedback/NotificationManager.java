package com.ixvemex.feedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds per-player notifications keyed by UUID until NotificationListener delivers them on join,
 * and whether the player wants them. Every message starts with "Feedback [id]: ", the format the
 * listener parses.
 */
public class NotificationManager {
    private static HashMap<UUID, List<String>> notifications = new HashMap<>();
    private static HashMap<UUID, Boolean> enabled = new HashMap<>();

    public static boolean notificationsEnabled(UUID playerUUID) {
        // A player who never toggled reads as enabled.
        return enabled.getOrDefault(playerUUID, true);
    }

    /**
     * Returns the state after the toggle.
     */
    public static boolean toggleNotifications(UUID playerUUID) {
        boolean newState = !notificationsEnabled(playerUUID);
        enabled.put(playerUUID, newState);
        return newState;
    }

    /**
     * Returns the waiting messages and empties the queue, so each is delivered once.
     */
    public static List<String> getNotifications(UUID playerUUID) {
        List<String> messages = notifications.remove(playerUUID);
        return messages != null ? messages : new ArrayList<>();
    }

    public static void addReplyNotification(UUID ownerUUID, String feedbackID, String replierName, String replyText) {
        addNotification(ownerUUID, feedbackID, "Reply from " + replierName + ": " + replyText);
    }

    public static void addStatusNotification(UUID ownerUUID, String feedbackID, String status) {
        addNotification(ownerUUID, feedbackID, "Status changed to " + status);
    }

    public static void addLockNotification(UUID ownerUUID, String feedbackID, boolean locked) {
        addNotification(ownerUUID, feedbackID, locked ? "Your feedback has been locked" : "Your feedback has been unlocked");
    }

    private static void addNotification(UUID ownerUUID, String feedbackID, String text) {
        notifications.computeIfAbsent(ownerUUID, uuid -> new ArrayList<>()).add("Feedback [" + feedbackID + "]: " + text);
    }
}
