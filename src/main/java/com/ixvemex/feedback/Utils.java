package com.ixvemex.feedback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers shared by the commands and GUIs: time arguments, lore wrapping and feedback IDs.
 */
public class Utils {
    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int ID_LENGTH = 8;
    private static final int DEFAULT_LINE_LENGTH = 30;

    /**
     * Gives milliseconds for a number followed by s, m, h or d, e.g. "30m" or "7d". Anything else
     * throws IllegalArgumentException.
     */
    public static long parseTime(String time) {
        if (!time.matches("\\d+[smhd]")) {
            throw new IllegalArgumentException("Invalid time: " + time);
        }
        long amount = Long.parseLong(time.substring(0, time.length() - 1));
        TimeUnit unit = switch (time.charAt(time.length() - 1)) {
            case 's' -> TimeUnit.SECONDS;
            case 'm' -> TimeUnit.MINUTES;
            case 'h' -> TimeUnit.HOURS;
            default -> TimeUnit.DAYS;
        };
        return unit.toMillis(amount);
    }

    public static List<String> splitString(String text) {
        return splitString(text, DEFAULT_LINE_LENGTH);
    }

    /**
     * Wraps the text at spaces into lines of at most maxLength characters; a longer word is cut.
     * The list is modifiable, so callers may append lore lines.
     */
    public static List<String> splitString(String text, int maxLength) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > maxLength) {
                lines.add(line.toString());
                line.setLength(0);
            }
            while (word.length() > maxLength) {
                lines.add(word.substring(0, maxLength));
                word = word.substring(maxLength);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    public static String generateFeedbackID() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < ID_LENGTH; i++) {
            id.append(ID_CHARACTERS.charAt(ThreadLocalRandom.current().nextInt(ID_CHARACTERS.length())));
        }
        return id.toString();
    }
}
