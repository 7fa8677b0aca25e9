/*
 * When enable_custom_leave_message is true, replaces the quit broadcast with leave_message, after
 * expanding colour placeholders and %player%.
 */
package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.utils.Color;
import dev.selvinor.xdsutils.utils.Config;

import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (!Config.config.getBoolean("enable_custom_leave_message")) return;
        String playerName = event.getPlayer().getName();

        // A missing leave_message key makes parse return null, and requireNonNull then throws.
        String message = Objects.requireNonNull(Color.parse(Config.config.getString("leave_message"))).replace("%player%", playerName);
        event.setQuitMessage(message);
    }
}
