/*
 * Holds, in a static in-memory map shared by all callers, the feedback ID each player is about to
 * reply to; setting it again replaces the previous ID, and entries stay until cleared.
 */
package com.ixvemex.feedback;

import java.util.HashMap;
import java.util.UUID;

public class CommunityChatManager {
    private static HashMap<UUID, String> pendingReplies = new HashMap<>();

    public static void setPendingCommunityReply(UUID playerUUID, String feedbackID) {
        pendingReplies.put(playerUUID, feedbackID);
    }

    public static boolean hasPendingCommunityReply(UUID playerUUID) {
        return pendingReplies.containsKey(playerUUID);
    }

    public static String getPendingCommunityReply(UUID playerUUID) {
        return pendingReplies.get(playerUUID);
    }

    public static void clearPendingCommunityReply(UUID playerUUID) {
        pendingReplies.remove(playerUUID);
    }
}
