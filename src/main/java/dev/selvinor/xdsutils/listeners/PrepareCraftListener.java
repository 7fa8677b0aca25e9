package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

public class PrepareCraftListener implements Listener {
    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        // Check if the triggering player has the bypass permission and skip if they do.
        if (event.getView().getPlayer() instanceof Player player && player.hasPermission("xdsutils.disabled.items.bypass")) {
            return;
        }

        // Check if the item is disabled
        ItemStack result = event.getInventory().getResult();
        if (Main.isItemDisabled(result)) {
            // Only the output slot is emptied; the grid ingredients stay where they are.
            event.getInventory().setResult(null);
            Log.info("Player " + event.getView().getPlayer().getName() + " tried to craft disabled item " + result.getType().name());
        }
    }
}
