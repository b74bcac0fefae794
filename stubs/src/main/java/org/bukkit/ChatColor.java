// Stand-in of the Bukkit API: the legacy chat colours the plug-in uses, written as the section sign and a code.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'), BLUE('9'), GREEN('a'),
    AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), RESET('r');

    private static final Pattern STRIP_COLOR = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");
    private final String code;

    ChatColor(char code) {
        this.code = "\u00a7" + code;
    }

    @Override
    public String toString() {
        return code;
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR.matcher(input).replaceAll("");
    }
}
