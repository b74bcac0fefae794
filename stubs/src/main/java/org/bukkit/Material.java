// Stand-in of the Bukkit API: the item types the plug-in uses.
package org.bukkit;

public enum Material {
    AIR, ARROW, BARRIER, BOOK, COMPASS, EMERALD_BLOCK, GRAY_DYE, LAPIS_BLOCK, LEVER, NOTE_BLOCK, PAPER, PLAYER_HEAD,
    REDSTONE_BLOCK, WRITABLE_BOOK
}
