// Stand-in of the Bukkit API: a chest inventory with a title and numbered slots.
package org.bukkit.inventory;

public class Inventory {
    private final String title;
    private final ItemStack[] items;

    public Inventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    /** AIR, as on a real server, leaves the slot empty. */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == org.bukkit.Material.AIR ? null : item;
    }

    /** Null for an empty slot or one outside this inventory. */
    public ItemStack getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }
}
