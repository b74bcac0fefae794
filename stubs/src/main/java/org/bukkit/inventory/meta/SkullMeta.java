// Stand-in of the Bukkit API: the meta of a player head; the owner only changes its skin, which nothing shows here.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    public boolean setOwningPlayer(OfflinePlayer owner) {
        return true;
    }
}
