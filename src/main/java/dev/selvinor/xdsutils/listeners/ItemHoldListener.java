package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for players holding a disabled item.
 * Only removes items if the disable_method is 2 (continuous).
 */
public class ItemHoldListener implements Listener {

    /**
     * Checks if a player is holding a disabled item and removes it from them if so.
     *
     * @param event The {@link PlayerItemHeldEvent}.
     */
    @EventHandler
    public void onItemHold(PlayerItemHeldEvent event) {
        // Acts only in continuous mode (2).
        if (Config.config.getInt("disable_method") != 2) return;

        Player player = event.getPlayer();
        if (player.hasPermission("xdsutils.disabled.items.bypass")) return;

        // getNewSlot is the hotbar slot being switched to, so the item is checked as it is
        // selected. An empty slot returns null.
        ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
        if (newItem == null) return;

        if (Main.isItemDisabled(newItem)) {
            // The whole stack is deleted, not dropped.
            player.getInventory().setItem(event.getNewSlot(), null);
            player.sendMessage(ChatColor.RED + "A disabled item has been removed from your inventory!");
            Log.info("Removed disabled item " + newItem.getType() + " from " + player.getName() + "'s inventory.");
        }
    }

}
