package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for containers being opened and remove disabled items.
 * Only removes items if the disable_method is 2 (continuous).
 */
public class ContainerOpenListener implements Listener {

    /**
     * Checks if disabled items were in containers, and if so, removes them.
     *
     * @param event The {@link InventoryOpenEvent}.
     */
    @EventHandler
    public void onContainerOpen(InventoryOpenEvent event) {
        // Acts only in continuous mode (2). A missing key reads as 0, which turns this off.
        if (Config.config.getInt("disable_method") != 2) return;

        // Containers opened by non-player entities are left untouched.
        if (event.getPlayer() instanceof Player player) {
            if (player.hasPermission("xdsutils.disabled.items.bypass")) return;

            Inventory inventory = event.getInventory();
            boolean removed = false;

            // Entries for empty slots are passed to isItemDisabled as null.
            // Inventory.remove(ItemStack) deletes every stack equal to this one, not just this
            // slot.
            for (ItemStack item : inventory.getContents()) {
                if (Main.isItemDisabled(item)) {
                    Log.info("Removing disabled item " + item.getType() + " from " + player.getName() + "'s container.");
                    inventory.remove(item);
                    removed = true;
                }
            }

            // One notice per opening, however many stacks were removed.
            if (removed) {
                player.sendMessage(ChatColor.RED + "Disabled items have been removed from this container!");
            }
        }
    }

}
