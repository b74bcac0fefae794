/*
 * Holds one feedback submission: its fixed ID, author and category, a mutable text, status, lock
 * and public flag, a list of admin reply strings, and each player's vote. Vote totals are not
 * stored but counted from the vote map on every call.
 */
package com.ixvemex.feedback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedbackEntry {

    private String id;
    private UUID playerUUID;
    private String category;
    private String feedbackText;
    private String status;
    private Date created;
    private boolean locked;
    private boolean publicFeedback;
    /**
     * Each reply is a single string, and the getter hands out this live list, so callers that edit
     * it change the entry.
     */
    private List<String> adminReplies;
    /**
     * The map goes from voter UUID to +1 or -1; setVote rejects any other value, so a player with
     * no key reads as 0 through getVote.
     */
    private Map<UUID, Integer> votes;

    public FeedbackEntry(String id, UUID playerUUID, String category, String feedbackText,
                         String status, Date created, boolean locked, boolean publicFeedback) {
        this.id = id;
        this.playerUUID = playerUUID;
        this.category = category;
        this.feedbackText = feedbackText;
        this.status = status;
        this.created = created;
        this.locked = locked;
        this.publicFeedback = publicFeedback;
        this.adminReplies = new ArrayList<>();
        this.votes = new HashMap<>();
    }


    public String getId() {
        return id;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public String getCategory() {
        return category;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreated() {
        return created;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isPublicFeedback() {
        return publicFeedback;
    }

    public List<String> getAdminReplies() {
        return adminReplies;
    }

    /**
     * The count is recomputed by scanning all votes on each call; votes {a: 1, b: 1, c: -1} give 2
     * upvotes and 1 downvote.
     */
    public int getUpvotes() {
        return (int) votes.values().stream().filter(v -> v == 1).count();
    }

    public int getDownvotes() {
        return (int) votes.values().stream().filter(v -> v == -1).count();
    }

    public Map<UUID, Integer> getVotes() {
        return votes;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPublicFeedback(boolean publicFeedback) {
        this.publicFeedback = publicFeedback;
    }

    /**
     * The given list object replaces the current one without being copied.
     */
    public void setAdminReplies(List<String> adminReplies) {
        this.adminReplies = adminReplies;
    }

    public void addAdminReply(String reply) {
        this.adminReplies.add(reply);
    }
    public void setVote(UUID voter, int vote) {
        if (vote != 1 && vote != -1) {
            return;
        }
        votes.put(voter, vote);
    }

    public int getVote(UUID voter) {
        return votes.getOrDefault(voter, 0);
    }

    /**
     * Repeating the voter's current vote leaves it unchanged, and a different vote replaces it:
     * current 1 with toggleVote(-1) becomes -1. A vote of 0 is rejected by setVote, so it never
     * clears an existing vote.
     */
    public void toggleVote(UUID voter, int vote) {
        int current = getVote(voter);
        if (current == vote) {
            return;
        }
        setVote(voter, vote);
    }
}
