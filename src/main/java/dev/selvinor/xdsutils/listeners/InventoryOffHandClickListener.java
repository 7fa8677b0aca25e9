package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for players attempting to put a disabled item in their off hand.
 * Only active if the disable_method is 2 (continuous).
 */
public class InventoryOffHandClickListener implements Listener {

    /**
     * Checks if the player attempted to put a disabled item in their off hand and cancels the event if so.
     *
     * @param event The {@link InventoryClickEvent}.
     */
    @EventHandler
    public void onInventoryOffHandClick(InventoryClickEvent event) {
        // Acts only in continuous mode (2). A missing key reads as 0.
        if (Config.config.getInt("disable_method") != 2) return;

        if (event.getWhoClicked() instanceof Player player) {
            if (player.hasPermission("xdsutils.disabled.items.bypass")) return;

            // Slot 40 of the player inventory is the off-hand slot. Only the item on the cursor
            // being placed there is checked.
            if (event.getSlotType() == InventoryType.SlotType.QUICKBAR && event.getSlot() == 40) {
                ItemStack cursor = event.getCursor();
                // A null cursor means there is nothing to check.
                if (cursor == null) return;

                if (Main.isItemDisabled(cursor)) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "A disabled item cannot be placed in your off hand!");
                    Log.info("Prevented disabled item " + cursor.getType() + " from being placed in " + player.getName() + "'s off hand.");
                }
            }
        }
    }

}
