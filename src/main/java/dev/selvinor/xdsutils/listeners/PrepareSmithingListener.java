package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Log;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.inventory.ItemStack;

public class PrepareSmithingListener implements Listener {
    @EventHandler
    public void onPrepareSmithing(PrepareSmithingEvent event) {
        // Check if the triggering player has the bypass permission and skip if they do.
        if (event.getView().getPlayer() instanceof Player player && player.hasPermission("xdsutils.disabled.items.bypass")) {
            return;
        }

        // Check if the item is disabled
        ItemStack result = event.getInventory().getResult();
        if (Main.isItemDisabled(result)) {
            // The result is cleared through the event, while the local result still holds the item
            // so the log can name its type.
            event.setResult(null);
            Log.info("Player " + event.getView().getPlayer().getName() + " tried to craft disabled item " + result.getType().name());
        }
    }
}
