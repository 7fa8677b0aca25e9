/*
 * Blocks players who lack the bypass permission from running any command listed in
 * Main.disabledCommands. It cancels the command before it runs and replies with text shaped like
 * the server's unknown-command error.
 */
package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Listens for disabled command execution.
 */
public class CommandListener implements Listener {

    /**
     * Cancels the event and sends a message if the command was disabled.
     *
     * @param event The {@link PlayerCommandPreprocessEvent}.
     */
    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (event.getPlayer().hasPermission("xdsutils.disabled.commands.bypass")) return;

        String message = event.getMessage().trim().toLowerCase();
        for (String disabled : Main.disabledCommands) {
            String cmd = disabled.toLowerCase();
            // Entries match with or without a leading slash and in any case, so "TP" becomes
            // "/tp".
            if (!cmd.startsWith("/")) cmd = "/" + cmd;
            // A match needs the whole command, or the command followed by a space, so "/tp" blocks
            // "/tp Steve" but not "/tpa".
            if (message.equals(cmd) || message.startsWith(cmd + " ")) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(ChatColor.RED + "Unknown or incomplete command, see below for error");
                event.getPlayer().sendMessage(ChatColor.RED + String.valueOf(ChatColor.UNDERLINE) + event.getMessage().replace("/", "") + ChatColor.RESET + ChatColor.RED + ChatColor.ITALIC + "<--[HERE]");

                return;
            }
        }
    }
}
