package dev.selvinor.xdsutils.commands;

import dev.selvinor.xdsutils.Main;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /inventory <player>, which shows an online player's inventory, and keeps such a view
 * look-only until it is closed.
 */
public record Inv(Main plugin) implements CommandExecutor, Listener {
    // Shared by the executor and the listener, which Main creates as two instances.
    private static final Set<InventoryView> openViews = new HashSet<>();

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        if (!player.hasPermission("xdsutils.inventory")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to perform this action!");
            return true;
        }

        // With no name, returning false makes Bukkit show the command's usage text.
        if (args.length == 0) return false;

        Player target = plugin.getServer().getPlayer(args[0]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        openViews.add(player.openInventory(target.getInventory()));
        return true;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (openViews.contains(event.getView())) event.setCancelled(true);
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        openViews.remove(event.getView());
    }
}
