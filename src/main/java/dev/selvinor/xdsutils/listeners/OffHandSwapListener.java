package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for players swapping a disabled item into the off hand.
 * Only active if the disable_method is 2 (continuous).
 */
public class OffHandSwapListener implements Listener {

    /**
     * Cancels swapping a disabled item into the off hand and sends a warning.
     *
     * @param event The {@link PlayerSwapHandItemsEvent}.
     */
    @EventHandler
    public void onSwapToOffHand(PlayerSwapHandItemsEvent event) {
        // Acts only in continuous mode (2).
        if (Config.config.getInt("disable_method") != 2) return;

        Player player = event.getPlayer();
        if (player.hasPermission("xdsutils.disabled.items.bypass")) return;

        // getOffHandItem is what the off hand would hold after the swap. Cancelling leaves both
        // hands as they were.
        ItemStack newOffHand = event.getOffHandItem();
        if (newOffHand == null) return;

        if (Main.isItemDisabled(newOffHand)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "A disabled item cannot be moved to your off hand!");
            Log.info("Prevented disabled item " + newOffHand.getType() + " from being placed in " + player.getName() + "'s off hand.");
        }
    }

}
