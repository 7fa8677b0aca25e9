package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for players picking up disabled items.
 * Only removes items if the disable_method is 2 (continuous).
 */
public class ItemPickupListener implements Listener {

    /**
     * Checks if a player picked up a disabled item and removes it if so.
     *
     * @param event The {@link PlayerAttemptPickupItemEvent}.
     */
    @EventHandler
    public void onItemPickup(PlayerAttemptPickupItemEvent event) {
        // Acts only in continuous mode (2).
        if (Config.config.getInt("disable_method") != 2) return;

        Player player = event.getPlayer();
        if (player.hasPermission("xdsutils.disabled.items.bypass")) return;

        ItemStack item = event.getItem().getItemStack();
        if (Main.isItemDisabled(item)) {
            // Cancelling alone would leave the item on the ground, so the entity is also removed.
            // Inventory.remove(Material) then deletes every stack of that material the player
            // already holds, whatever its metadata.
            event.setCancelled(true);
            event.getItem().remove();
            player.getInventory().remove(item.getType());
            player.sendMessage(ChatColor.RED + "A disabled item has been removed from your inventory!");
            Log.info("Removing disabled item " + item.getType() + " from " + player.getName() + "'s inventory.");
        }
    }

}
