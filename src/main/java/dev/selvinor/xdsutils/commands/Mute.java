/*
 * Handles /mute behind the xdsutils.mute permission by flipping state held in static fields on
 * Main. With no argument it toggles the server-wide chatDisabled flag. With a name it toggles that
 * name's entry in mutedPlayers. Nothing here blocks chat itself; whatever reads these fields does
 * the enforcing.
 */
package dev.selvinor.xdsutils.commands;

import dev.selvinor.xdsutils.Main;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /mute: /mute <player> mutes or unmutes a player, /mute alone turns chat off or on for
 * everyone.
 */
public record Mute(Main plugin) implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("xdsutils.mute")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to perform this action!");
            return true;
        }

        if (args.length == 0) {
            // The command keeps no state of its own, so running /mute with no argument twice turns
            // chat back on.
            Main.chatDisabled = !Main.chatDisabled;
            sender.sendMessage(Main.chatDisabled ? ChatColor.RED + "Chat has been disabled." : ChatColor.GREEN + "Chat has been enabled.");
            return true;
        }

        // Stored lower-cased, as PlayerChatListener looks names up.
        String name = args[0].toLowerCase();
        // remove returns true only when the name was present, so one call both tests and unmutes;
        // otherwise the name is added. The name need not be online or even exist: /mute Ghost
        // stores 'ghost'.
        if (Main.mutedPlayers.remove(name)) {
            sender.sendMessage(ChatColor.GREEN + args[0] + " has been unmuted.");
        } else {
            Main.mutedPlayers.add(name);
            sender.sendMessage(ChatColor.RED + args[0] + " has been muted.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        return Balance.onlinePlayerNames(args);
    }
}
