package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for disabled items spawning in the world.
 * Only removes items if the disable_method is 2 (continuous).
 */
public class ItemSpawnListener implements Listener {

    /**
     * Checks if a disabled item spawned and removes it if so.
     *
     * @param event The {@link ItemSpawnEvent}.
     */
    @EventHandler
    public void onItemSpawn(ItemSpawnEvent event) {
        // Applies to every spawned item. No player is involved, so there is no bypass.
        if (Config.config.getInt("disable_method") != 2) return;

        ItemStack item = event.getEntity().getItemStack();

        if (Main.isItemDisabled(item)) {
            // Captured before remove() so the log still has the position.
            String location = event.getEntity().getLocation().toVector().toString();
            event.getEntity().remove();
            Log.info("Removed dropped disabled item " + item.getType() + " at " + location);
        }
    }

}
