// Stand-in of a Minecraft server's player: prints what the person at the keyboard would see.
package standin;

import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private InventoryView view;

    StandInPlayer(StandInServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(name, node);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println(name + " <- " + ChatColor.stripColor(message));
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        System.out.println(name + " sees \"" + ChatColor.stripColor(inventory.getTitle()) + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                List<String> lore = meta.getLore();
                System.out.println("  " + slot + " " + item.getType() + " \"" + ChatColor.stripColor(meta.getDisplayName())
                        + "\" " + (lore == null ? "" : ChatColor.stripColor(String.join(" | ", lore))));
            }
        }
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            view = null;
            System.out.println(name + " closes the inventory");
        }
    }

    @Override
    public InventoryView getOpenInventory() {
        // This gives null when nothing is open. On a real server it never gives null and returns
        // the player's own inventory view instead.
        return view;
    }
}
