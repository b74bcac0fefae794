/*
 * End-to-end tests for Feedbackify that script whole sessions of players and the console, then
 * assert on the printed transcript. Leading Runnables such as seed() and write() prepare
 * plugins/Feedbackify files before StandInServer starts, and later ones run between console lines
 * while it is up. Assertions match transcript lines shaped "Name <- message", "Name sees
 * \"title\"" followed by indented "slot MATERIAL \"name\" lore" lines, and "Name completes: ...".
 * Where a test calls run() twice on one folder, the second call checks only what was read back
 * after the restart.
 */
package com.ixvemex.feedback;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test starts the stand-in server on a fresh folder, feeds it console lines and reads what it
 * printed. The plug-in keeps some state in statics, so every test uses player names of its own.
 */
class FeedbackifyTest {
    /**
     * JUnit gives each test method a new empty folder, so files never leak between tests, but two
     * run() calls in one test share it.
     */
    @TempDir
    Path dir;

    /** Steps are console lines, or Runnables: those in front run before the start, the others between two lines. */
    private String run(Object... steps) throws Exception {
        // Leading Runnables run before the server exists, so files they write are in place when
        // the plug-in loads; the scan stops at the first String.
        int start = 0;
        while (start < steps.length && steps[start] instanceof Runnable before) {
            before.run();
            start++;
        }
        // The remaining steps are consumed lazily: a Runnable after a String runs only when the
        // server asks for its next line, that is, after the previous line was handled.
        Iterator<Object> it = Arrays.asList(steps).subList(start, steps.length).iterator();
        // Only readLine is overridden; the nullReader passed in just satisfies the BufferedReader
        // constructor and reports end of stream to any other read.
        BufferedReader console = new BufferedReader(Reader.nullReader()) {
            @Override
            public String readLine() {
                while (it.hasNext()) {
                    Object step = it.next();
                    // Runnables are run in place and never returned, so several in a row all run
                    // before the next String; one at the very end runs on the last call, just
                    // before null.
                    if (step instanceof Runnable action) {
                        action.run();
                    } else {
                        return (String) step;
                    }
                }
                // Null marks end of input, as BufferedReader.readLine gives at end of stream.
                return null;
            }
        };
        // System.out is swapped for the whole server run, so everything printed, including the
        // Discord lines MessageAction.queue prints, lands in bytes.
        PrintStream saved = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // UTF-8 on both the PrintStream and the decoding keeps colour codes built from the section
        // sign intact; autoflush sends each println into bytes at once.
        System.setOut(new PrintStream(bytes, true, UTF_8));
        try {
            new StandInServer(dir.toFile()).run(console);
        } finally {
            System.setOut(saved);
        }
        String out = bytes.toString(UTF_8);
        // A printed stack trace or any other text containing "Exception" fails the test, with the
        // whole transcript as the message.
        assertFalse(out.contains("Exception"), out);
        return out;
    }

    /**
     * Returns a Runnable instead of writing at once, so the write can be placed before the start
     * or between console lines.
     */
    private Runnable write(String file, String text) {
        return () -> {
            try {
                Path path = dir.resolve("plugins/Feedbackify/" + file);
                // Creates plugins/Feedbackify on the first write, while the fresh folder is still
                // empty.
                Files.createDirectories(path.getParent());
                Files.writeString(path, text);
            } catch (IOException e) {
                // Runnable.run cannot throw checked exceptions, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        };
    }

    /**
     * A name-based UUID of "OfflinePlayer:" plus the name, so the same name always gives the same
     * UUID; seeded entries line up with a joined player only if the server derives that player's
     * UUID the same way.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
    }

    /** One feedbacks.yml entry; a higher created time is newer. */
    private static String entry(String id, String author, String status, long created, boolean isPublic, String... replies) {
        // For example entry("ANN1", "Ann", "Pending", 1, true) yields an ANN1 block with Ann's
        // UUID, category Bug, text "text of ANN1", created 1, locked false, publicFeedback true
        // and adminReplies []; each reply is single-quoted and joined with ", " into a YAML flow
        // list, and the indents nest it under seed()'s feedbacks key.
        return "  " + id + ":\n    playerUUID: " + uuid(author) + "\n    category: Bug\n    feedbackText: text of " + id
                + "\n    status: " + status + "\n    created: " + created + "\n    locked: false\n    publicFeedback: "
                + isPublic + "\n    adminReplies: [" + Arrays.stream(replies).map(r -> "'" + r + "'")
                .collect(Collectors.joining(", ")) + "]\n";
    }

    /**
     * All entries go into one feedbacks.yml under the top-level feedbacks key, replacing any
     * earlier file.
     */
    private Runnable seed(String... entries) {
        return write("feedbacks.yml", "feedbacks:\n" + String.join("", entries));
    }

    /**
     * The first session has Bea vote and reply on ANN1, Cal, an op, lock it and the console
     * blacklist Dan; the second session on the same folder checks that each came back from disk.
     */
    @Test
    void startStopAndRestartKeepFeedbackVotesRepliesLockAndBlacklist() throws Exception {
        String first = run(seed(entry("ANN1", "Ann", "Pending", 1, true)), "join Ann", "join Bea", "op Cal", "join Cal",
                "Bea /feedback community", "Bea click 5", "Bea click 4", "Bea click 47", "Bea chat nice idea",
                "Cal /feedback view ANN1", "Cal click 14", "/feedback blacklist Dan");
        // Both lifecycle lines show the first run enabled and disabled the plug-in before
        // returning.
        assertTrue(first.contains("[Feedbackify] Feedbackify enabled.") && first.contains("[Feedbackify] Feedbackify disabled."));
        for (String file : new String[] {"config.yml", "feedbacks.yml", "blacklist.yml"}) {
            assertTrue(Files.exists(dir.resolve("plugins/Feedbackify/" + file)), file);
        }
        String second = run("join Bea", "join Cal", "join Dan", "op Cal", "Bea /feedback community", "Bea click 4",
                "Cal /feedback view ANN1", "Dan /feedback");
        // One upvote matches Bea's single click 5 in the first session, so the vote was stored and
        // reloaded.
        assertTrue(second.contains("\"Upvote\" Upvotes: 1"), second);
        assertTrue(second.contains("\"Reply 1 by Bea\" nice idea"), second);
        // An "Unlock Feedback" button means ANN1 came back locked after Cal's click 14.
        assertTrue(second.contains("REDSTONE_BLOCK \"Unlock Feedback\""), second);
        // Dan was blacklisted by name before he ever joined, yet the entry applies once he does.
        assertTrue(second.contains("Dan <- [Feedbackify] You are blacklisted from submitting feedback."), second);
    }

    /**
     * Eve confirms once too early, then fills the form and confirms again; Ezra, holding
     * feedback.logs, and the Discord channel from config.yml both get the new entry.
     */
    @Test
    void submitFeedbackThroughTheForm() throws Exception {
        // channelId 123 is all digits, so DiscordUtil.getTextChannelById resolves it and the embed
        // is printed as "[Discord #123] ...".
        String out = run(write("config.yml", "feedback:\n  discord:\n    enabled: true\n    channelId: 123\n"),
                "join Eve", "join Ezra", "perm Ezra feedback.logs", "Eve /feedback", "Eve click 26", "Eve click 10",
                "Eve click 12", "Eve chat The spawn needs benches", "Eve click 20", "Eve click 14", "Eve click 22",
                "Eve click 26", "Eve /feedback history");
        assertTrue(out.contains("Eve <- [Feedbackify] Please complete all required fields before confirming."), out);
        assertTrue(out.contains("\"Category: Bug\""), out);
        assertTrue(out.contains("\"Feedback Text\" The spawn needs benches"), out);
        assertTrue(out.contains("\"Public Feedback: OFF\""), out);
        assertTrue(out.contains("Eve <- No new notifications."), out);
        // The ID is matched as upper-case letters and digits because Utils.generateFeedbackID
        // draws eight characters from A-Z and 0-9.
        assertTrue(out.matches("(?s).*Eve <- Feedback ID: [A-Z0-9]+ \\[CLICK TO COPY].*"), out);
        assertTrue(out.matches("(?s).*Ezra <- \\[Feedbackify] New Feedback from Eve \\[[A-Z0-9]+]: The spawn needs benches.*"), out);
        // (?s) lets .* cross newlines; the date is left open since it depends on when the test
        // runs.
        assertTrue(out.matches("(?s).*\\[Discord #123] New Feedback \\| ID: [A-Z0-9]+ \\| Player: Eve \\| Date: .* \\| Feedback: The spawn needs benches.*"), out);
        assertTrue(out.contains("Eve <- [Feedbackify] Feedback submitted successfully!"), out);
        assertTrue(out.contains("Status: Pending | Created:"), out);
    }

    /**
     * cooldown 5 is reported as 300 seconds, so it counts minutes; maxOpenFeedback 1 refuses Finn,
     * whose entry is Pending, but not Faye, whose only entry is Resolved.
     */
    @Test
    void cooldownAndOpenFeedbackLimitRefuseANewForm() throws Exception {
        String out = run(write("config.yml", "feedback:\n  cooldown: 5\n  maxOpenFeedback: 1\n"),
                seed(entry("FIN1", "Finn", "Pending", 1, true), entry("FAY1", "Faye", "Resolved", 1, true)),
                "join Finn", "join Faye", "join Fred", "Finn /feedback", "Faye /feedback", "Faye /feedback",
                "perm Fred feedback.cooldownbypass", "Fred /feedback", "Fred /feedback");
        assertTrue(out.contains("Finn <- [Feedbackify] You already have 1 open feedback tickets."), out);
        // Faye's first /feedback opens the form and her second is refused for the full 300
        // seconds, so the wait counts from within this run, not from her entry created at time 1.
        assertTrue(out.contains("Faye sees \"Feedback Form\""), out);
        assertTrue(out.contains("Faye <- [Feedbackify] Please wait 300 more seconds before submitting new feedback."), out);
        // Fred holds feedback.cooldownbypass, so neither of his openings shows a wait.
        assertFalse(out.contains("Fred <- [Feedbackify] Please wait"), out);
    }

    @Test
    void historyPagesAndViewingMode() throws Exception {
        String[] entries = new String[7];
        // Created times 0 to 6 make GIA6 the newest and GIA0 the oldest.
        for (int i = 0; i < 7; i++) {
            entries[i] = entry("GIA" + i, "Gia", "Pending", i, true, "Staff: seen");
        }
        String out = run(seed(entries), "join Gia", "join Gus", "perm Gus feedback.manage", "Gia /feedback history",
                "Gia click 18", "Gia click 26", "Gia click 26", "Gia click 18", "Gia click 10", "Gia click 20", "Gia click 14");
        // Newest first: page 1 opens with GIA6 in slot 10, and page 2 opening with GIA0 shows page
        // 1 held the six entries GIA6 to GIA1.
        assertTrue(out.contains("10 PAPER \"Feedback GIA6\""), out);
        assertTrue(out.contains("26 ARROW \"Next Page\""), out);
        // Slot 26 turns forward and slot 18 back; the second click 26 on page 2 must not open a
        // page 3.
        assertTrue(out.contains("Gia sees \"Feedback History (Page 2)\"\n  10 PAPER \"Feedback GIA0\""), out);
        assertTrue(out.contains("18 ARROW \"Previous Page\""), out);
        assertFalse(out.contains("Feedback History (Page 3)"), out);
        assertTrue(out.contains("Gia sees \"Feedback Form - GIA6\""), out);
        assertTrue(out.contains("Gia <- [Feedbackify] Viewing mode: This feedback is read-only."), out);
        // No "takes" line means none of Gia's clicks on the read-only form moved an item out.
        assertFalse(out.contains("Gia takes"), out);

        String gus = run(seed(entry("GUS1", "Gus", "Pending", 1, true, "Staff: seen")), "join Gus",
                "perm Gus feedback.manage", "Gus /feedback history", "Gus click 10", "Gus click 14", "Gus click 20");
        // Gus, holding feedback.manage, sees stored replies in chat on opening his own entry, and
        // his click 20 turns it private.
        assertTrue(gus.contains("Gus <- Admin Replies:\nGus <- Staff: seen"), gus);
        assertTrue(gus.contains("Gus <- [Feedbackify] Public Feedback toggled to OFF"), gus);
    }

    /**
     * Each listed entry takes a row of nine slots: 0 the author's head, 3 the comment, 5 upvote, 6
     * downvote, 7 copy ID and 8 delete.
     */
    @Test
    void communityListsVotesCopiesAndDeletes() throws Exception {
        String out = run(seed(entry("HAL1", "Hal", "Pending", 1, true), entry("HUB1", "Hub", "Pending", 2, true),
                        entry("HUB2", "Hub", "Pending", 3, true), entry("HUB3", "Hub", "Pending", 4, true),
                        entry("HUB4", "Hub", "Pending", 5, true), entry("HUB5", "Hub", "Pending", 6, true),
                        entry("HUBX", "Hub", "Pending", 7, false)),
                "join Hal", "join Hub", "Hal /feedback community", "Hub /feedback community", "Hub click 53", "Hal click 5",
                "Hal click 5", "Hal click 6", "Hal click 53", "Hal click 53", "Hal click 7", "Hal click 8", "Hal /feedback community", "Hal click 8");
        // HUBX is private, so it appears nowhere, not even to its author Hub.
        assertFalse(out.contains("HUBX"), out);
        // Newest first: HUB5, created 6, heads page 1, which holds five rows, so HAL1, the oldest
        // public entry, opens page 2.
        assertTrue(out.contains("Hal sees \"Community Feedback (Page 1)\"\n  0 PLAYER_HEAD \"Hub\""), out);
        assertTrue(out.contains("3 PAPER \"Comment\" text of HUB5"), out);
        assertTrue(out.contains("53 ARROW \"Next Page\""), out);
        assertTrue(out.contains("Hal <- [Feedbackify] Upvoted feedback HUB5 (1 upvotes)."), out);
        assertTrue(out.contains("Hal <- [Feedbackify] You have already upvoted this feedback."), out);
        // Hal's click 6 after an upvote moves his vote: the row then shows 0 upvotes and 1
        // downvote.
        assertTrue(out.contains("Hal <- [Feedbackify] Downvoted feedback HUB5 (1 downvotes)."), out);
        assertTrue(out.contains("5 BOOK \"Upvote\" Upvotes: 0\n  6 BOOK \"Downvote\" Downvotes: 1"), out);
        assertTrue(out.contains("Hal sees \"Community Feedback (Page 2)\"\n  0 PLAYER_HEAD \"Hal\""), out);
        assertFalse(out.contains("Community Feedback (Page 3)"), out);
        assertTrue(out.contains("Hal <- Feedback ID: HAL1 [CLICK TO COPY]"), out);
        assertTrue(out.contains("Hal <- [Feedbackify] Feedback HAL1 deleted."), out);
        // Back on page 1, Hal's click 8 targets Hub's HUB5, which he may not delete.
        assertTrue(out.contains("Hal <- [Feedbackify] You do not have permission to do this."), out);
    }

    /**
     * Six replies make two pages of five in slots 10 to 14; Ike can select and add, while only
     * Ira, an op, deletes.
     */
    @Test
    void repliesPageAddSelectAndDelete() throws Exception {
        // Ike's click 12 selects reply 3, since slots 10 to 12 hold replies 1 to 3; "click 10
        // right" right-clicks reply 1, refused for Ike but a delete for Ira.
        String out = run(seed(entry("IVY1", "Ivy", "Pending", 1, true, "A: r1", "A: r2", "A: r3", "A: r4", "A: r5", "A: r6")),
                "join Ivy", "join Ike", "op Ira", "join Ira", "Ike /feedback community", "Ike click 4", "Ike click 45",
                "Ike click 53", "Ike click 53", "Ike click 45", "Ike click 12", "Ike click 10 right", "Ike click 47", "Ike chat me too",
                "Ike click 49", "Ira /feedback community", "Ira click 4", "Ira click 10 right");
        assertTrue(out.contains("53 ARROW \"Next Page\""), out);
        assertTrue(out.contains("Ike sees \"Feedback Replies (Page 2)\"\n  10 PAPER \"Reply 6 by A\" r6"), out);
        assertFalse(out.contains("Feedback Replies (Page 3)"), out);
        assertTrue(out.contains("Ike <- [Feedbackify] You selected reply #3."), out);
        assertTrue(out.contains("Ike <- [Feedbackify] You do not have permission to delete replies."), out);
        assertTrue(out.contains("Ike <- [Feedbackify] Your reply has been added to feedback IVY1"), out);
        // Ike's click 49 returns to the community list.
        assertTrue(out.contains("Ike sees \"Community Feedback (Page 1)\""), out);
        assertTrue(out.contains("Ira <- [Feedbackify] Reply removed."), out);
        // After reply 1 is removed, numbering restarts: r2, formerly second, now shows as Reply 1.
        assertTrue(out.contains("Ira sees \"Feedback Replies (Page 1)\"\n  10 PAPER \"Reply 1 by A\" r2"), out);
        // Replies are saved as "name: text", and the file holds Ike's reply once run() returns.
        assertTrue(Files.readString(dir.resolve("plugins/Feedbackify/feedbacks.yml")).contains("Ike: me too"));
    }

    /**
     * Jay cycles JAY1's status with slot 10, locks with 14, replies with 12 plus a chat line and
     * saves with 22.
     */
    @Test
    void staffDetailCyclesStatusRepliesLocksAndSaves() throws Exception {
        String out = run(seed(entry("JAY1", "Jo", "Pending", 1, true)), "join Jo", "op Jay", "join Jay",
                "Jay /feedback view JAY1", "Jay click 10", "Jay click 10", "Jay click 10", "Jay click 14", "Jay click 12",
                "Jay chat we are on it", "Jay click 22", "Jay /feedback view NOPE", "Jo /feedback history");
        // From Pending, three clicks give Reviewed, Resolved and Pending again, so the cycle wraps
        // after three states.
        assertTrue(out.indexOf("Status changed to Reviewed") < out.indexOf("Status changed to Resolved")
                && out.indexOf("Status changed to Resolved") < out.indexOf("Status changed to Pending"), out);
        assertTrue(out.contains("Jay <- [Feedbackify] Feedback lock toggled. Now locked: true"), out);
        assertTrue(out.contains("Jay <- [Feedbackify] Your reply has been recorded for feedback JAY1"), out);
        assertTrue(out.contains("Jay <- [Feedbackify] Feedback changes confirmed and saved."), out);
        assertTrue(out.contains("Jay <- Feedback with ID NOPE not found."), out);
        // The saved file confirms both the lock and the reply reached disk.
        String saved = Files.readString(dir.resolve("plugins/Feedbackify/feedbacks.yml"));
        assertTrue(saved.contains("locked: true") && saved.contains("Jay: we are on it"), saved);
    }

    /**
     * Max and Mia, both ops, browse analytics at once, so the test also checks each keeps his own
     * page.
     */
    @Test
    void analyticsBrowsesAndSearchesPlayers() throws Exception {
        String out = run(seed(entry("KIM1", "Kim", "Pending", 1, true), entry("LEE1", "Lee", "Pending", 1, false)),
                "join Kim", "join Lee", "op Max", "join Max", "op Mia", "join Mia", "Max /feedback analytics", "Max click 0",
                "Mia /feedback analytics", "Mia click 1", "Max click 10", "Max /feedback analytics", "Max click 52",
                "Max chat le", "Max click 0", "Max click 49", "Kim /feedback community", "Kim click 8",
                "Mia /feedback analytics", "Max click 0");
        // Both authors get a head, Lee included although his only entry is private.
        assertTrue(out.contains("Max sees \"Feedback Analytics (Page 1)\"\n  0 PLAYER_HEAD \"Kim\" Click to view feedbacks\n"
                + "  1 PLAYER_HEAD \"Lee\""), out);
        assertTrue(out.contains("Max sees \"Admin Feedback for Kim (Page 1)\"\n  10 PAPER \"Feedback KIM1\""), out);
        assertTrue(out.contains("Max sees \"Feedback Details: KIM1\""), out);
        // Searching "le" after slot 52 keeps only Lee; the BARRIER in slot 49 follows the one
        // result.
        assertTrue(out.contains("Max sees \"Search Results for le\"\n  0 PLAYER_HEAD \"Lee\" Click to view feedbacks\n  49 BARRIER"), out);
        assertTrue(out.contains("Max sees \"Admin Feedback for Lee (Page 1)\""), out);
        assertTrue(out.lastIndexOf("Max sees \"Feedback Analytics") > out.indexOf("Max sees \"Admin Feedback for Lee"), out);
        // Max's last click 0, made after Mia opened analytics and after Kim's click 8, still opens
        // Kim's list.
        assertTrue(out.lastIndexOf("Max sees \"Admin Feedback for Kim") > out.lastIndexOf("Mia sees"), out);
    }

    @Test
    void logsListAPlayersFeedback() throws Exception {
        // Lowercase "nat" still finds Nat's entry.
        String out = run(seed(entry("NAT1", "Nat", "Reviewed", 1, true)), "join Nat", "/feedback logs nat",
                "/feedback logs Nobody");
        // created 1 is 1 ms after the epoch, 1970-01-01 00:00:00.001 UTC; this text holds only
        // where the zone used is six hours behind UTC then.
        assertTrue(out.contains("console <- ID: NAT1 | Category: Bug | Status: Reviewed | Created: 1969-12-31 18:00:00"), out);
        assertTrue(out.contains("console <- [Feedbackify] No feedback found for player: Nobody"), out);
    }

    @Test
    void blacklistPermanentTimedAndBadTime() throws Exception {
        // "2x" is no number followed by s, m, h or d, so it is refused; the 1100 ms sleep outlasts
        // the 1s blacklist by 100 ms.
        String out = run("join Ned", "/feedback blacklist Ned 2x", "Ned /feedback", "/feedback blacklist Ned",
                "Ned /feedback", "/feedback unblacklist Ned", "/feedback unblacklist Ned", "/feedback blacklist Ned 1s",
                "Ned /feedback", (Runnable) () -> sleep(1100), "Ned /feedback");
        assertTrue(out.contains("console <- [Feedbackify] Invalid time format."), out);
        assertTrue(out.contains("console <- [Feedbackify] Ned is not blacklisted."), out);
        // Ned is refused twice, under the permanent and the 1s blacklist; split(...).length - 1
        // counts matches only while the transcript does not end with one, since split drops
        // trailing empty pieces.
        assertEquals(2, out.split("Ned <- \\[Feedbackify] You are blacklisted").length - 1, out);
        // Ned sees the form before any valid blacklist and after the timed one runs out.
        assertEquals(2, out.split("Ned sees \"Feedback Form\"").length - 1, out);
        assertFalse(Files.readString(dir.resolve("plugins/Feedbackify/blacklist.yml")).contains(uuid("Ned")));
    }

    /**
     * Wraps InterruptedException so the call fits in a Runnable step.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void disableAndEnableSubmissions() throws Exception {
        String out = run("join Oli", "Oli /feedback disable", "/feedback disable", "Oli /feedback", "/feedback enable",
                "Oli /feedback");
        // This refusal carries no [Feedbackify] prefix, unlike the others.
        assertTrue(out.contains("Oli <- You do not have permission to use this command."), out);
        assertTrue(out.contains("Oli <- [Feedbackify] Feedback creation is currently disabled."), out);
        assertTrue(out.contains("Oli sees \"Feedback Form\""), out);
    }

    @Test
    void reloadReadsTheChangedConfig() throws Exception {
        // The write runs after Pia's first /feedback while the server is up, so only the reload
        // brings in maxOpenFeedback 0, which even zero open tickets reach.
        String out = run("join Pia", "Pia /feedback", write("config.yml", "feedback:\n  maxOpenFeedback: 0\n"),
                "/feedback reload", "Pia /feedback");
        assertTrue(out.contains("console <- [Feedbackify] Configuration reloaded."), out);
        assertTrue(out.contains("Pia <- [Feedbackify] You already have 0 open feedback tickets."), out);
    }

    @Test
    void notificationsWaitForJoinAndCanBeToggledOff() throws Exception {
        // Rows are newest first, so QUI2 fills slots 0-8 and QUI1 slots 9-17; click 13 is QUI1's
        // slot 4, its replies, while Rex's later click 4 opens QUI2's.
        String out = run(seed(entry("QUI1", "Quinn", "Pending", 1, true), entry("QUI2", "Quinn", "Pending", 2, true)),
                "join Quinn", "Quinn /feedback togglenotifications", "quit Quinn", "op Rex", "join Rex", "join Sam",
                "Rex /feedback view QUI1", "Rex click 10", "Rex click 14", "Sam /feedback community", "Sam click 13",
                "Sam click 47", "Sam chat one two three four five six seven eight nine ten eleven", "Rex /feedback community",
                "Rex click 13", "Rex click 47", "Rex chat agreed", "Rex click 49", "Rex click 4", "Rex click 47",
                "Rex chat newer", "join Quinn", "Quinn /feedback togglenotifications", "quit Quinn", "join Quinn");
        // Everything before the toggle back on must hold no delivered notice, though Quinn joined
        // once with notices waiting.
        String held = out.substring(0, out.indexOf("Quinn <- [Feedbackify] Your notifications are now ON"));
        assertFalse(held.contains("[Feedback Notification]"), out);
        assertTrue(out.contains("Quinn <- [Feedback Notification] Feedback [QUI1]: Status changed to Reviewed"), out);
        assertTrue(out.contains("Quinn <- [Feedback Notification] Feedback [QUI1]: Your feedback has been locked"), out);
        // Replies fold into one count per entry, quoting the first reply shortened.
        assertTrue(out.contains("Quinn <- [Feedback Notification] 2 people replied to your feedback [QUI1] (Reply from "
                + "Sam: one two three four five six seven...)."), out);
        assertTrue(out.contains("Quinn <- [Feedback Notification] 1 people replied to your feedback [QUI2] (Reply from "
                + "Rex: newer)."), out);
    }

    @Test
    void tabCompletesSubcommandsAndIdsForStaff() throws Exception {
        // Tia holds no permission nodes, Ted holds feedback.logs.
        String out = run(seed(entry("TIA1", "Tia", "Pending", 1, true)), "join Tia", "join Ted", "perm Ted feedback.logs",
                "Tia tab /feedback h", "Tia tab /feedback ", "Tia tab /feedback view t", "Ted tab /feedback view t");
        assertTrue(out.contains("Tia completes: history\n"), out);
        assertTrue(out.contains("Tia completes: analytics, logs, view, blacklist, unblacklist, disable, enable, history, "
                + "community, togglenotifications, reload"), out);
        // Tia gets no IDs, while Ted's lowercase "t" still completes TIA1.
        assertTrue(out.contains("Tia completes: \n"), out);
        assertTrue(out.contains("Ted completes: TIA1"), out);
    }

    @Test
    void refusalsForPermissionUsageConsoleAndUnknown() throws Exception {
        String out = run("join Uma", "Uma /feedback analytics", "Uma /feedback logs Uma", "Uma /feedback view X",
                "Uma /feedback blacklist Uma", "Uma /feedback reload", "/feedback logs", "/feedback view",
                "/feedback unblacklist", "/feedback", "/feedback history", "/feedback community", "/feedback analytics",
                "/feedback togglenotifications", "Uma /feedback bogus");
        // Five refusals, one each for analytics, logs, view, blacklist and reload.
        assertEquals(5, out.split("Uma <- \\[Feedbackify] You do not have permission to use this command.").length - 1, out);
        assertTrue(out.contains("console <- [Feedbackify] Usage: /feedback logs <player>"), out);
        assertTrue(out.contains("console <- [Feedbackify] Usage: /feedback view <feedbackID>"), out);
        assertTrue(out.contains("console <- [Feedbackify] Usage: /feedback unblacklist <player> [time]"), out);
        // The five player-only commands from the console split into three refusals with the prefix
        // and two without.
        assertEquals(3, out.split("console <- \\[Feedbackify] This command can only be executed by a player.").length - 1, out);
        assertEquals(2, out.split("console <- This command can only be executed by a player.").length - 1, out);
        assertTrue(out.contains("Uma <- [Feedbackify] Unknown subcommand."), out);
    }
}
