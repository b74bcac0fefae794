/*
 * Keeps two per-admin chat states, keyed by UUID in static maps: the feedback ID that an admin's
 * next reply targets, and whether the admin is waiting to type a search.
 */
package com.ixvemex.feedback;

import java.util.HashMap;
import java.util.UUID;

public class AdminChatManager {
    private static HashMap<UUID, String> pendingReplies = new HashMap<>();
    private static HashMap<UUID, Boolean> pendingSearch = new HashMap<>();

    /**
     * A second call replaces the earlier ID, so each admin has at most one pending reply.
     */
    public static void setPendingReply(UUID adminUUID, String feedbackID) {
        pendingReplies.put(adminUUID, feedbackID);
    }

    public static boolean hasPendingReply(UUID adminUUID) {
        return pendingReplies.containsKey(adminUUID);
    }

    public static String getPendingReply(UUID adminUUID) {
        return pendingReplies.get(adminUUID);
    }

    public static void clearPendingReply(UUID adminUUID) {
        pendingReplies.remove(adminUUID);
    }

    public static void setPendingSearch(UUID adminUUID) {
        pendingSearch.put(adminUUID, true);
    }

    public static boolean isPendingSearch(UUID adminUUID) {
        // A missing entry reads as false, so a cleared flag and one never set look the same.
        return pendingSearch.getOrDefault(adminUUID, false);
    }

    public static void clearPendingSearch(UUID adminUUID) {
        pendingSearch.remove(adminUUID);
    }
}
