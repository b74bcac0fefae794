// Stand-in of the Bukkit API: a stack of one item type with its display name and lore.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    /** The amount and damage are not kept: nothing reads them back. */
    public ItemStack(Material type, int amount, short damage) {
        this(type);
    }

    public Material getType() {
        return type;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy, as on a real server: changes count once set back with setItemMeta. */
    public ItemMeta getItemMeta() {
        ItemMeta copy = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        if (meta != null) {
            copy.setDisplayName(meta.getDisplayName());
            copy.setLore(meta.getLore());
        }
        return copy;
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta;
        return true;
    }
}
