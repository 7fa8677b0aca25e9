/*
 * Handles /heal behind the xdsutils.heal permission. It takes the target from the first argument,
 * or else uses the sending player, then fills that target's health to its maximum and its food
 * level to 20. The console must name a player. Tab completion reuses Balance's list of online
 * names.
 */
package dev.selvinor.xdsutils.commands;

import dev.selvinor.xdsutils.Main;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /heal: restores the sender's or an online player's health and food level.
 */
public record Heal(Main plugin) implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("xdsutils.heal")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to perform this action!");
            return true;
        }

        Player target;
        if (args.length > 0) {
            target = plugin.getServer().getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player not found.");
                return true;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(ChatColor.RED + "Usage: /heal <player>");
            return true;
        }

        // The maximum is read from the target itself, so a player whose maximum health was changed
        // is filled to that value, not to a fixed number.
        target.setHealth(target.getMaxHealth());
        // 20 is a full food bar; saturation is not touched here.
        target.setFoodLevel(20);
        target.sendMessage(ChatColor.GREEN + "You have been healed!");
        // This is a reference comparison. When a player heals himself, by name or with no
        // argument, target and sender are the same object, so he gets only the one 'You have been
        // healed!' line.
        if (target != sender) {
            sender.sendMessage(ChatColor.GREEN + "Healed " + target.getName() + ".");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        return Balance.onlinePlayerNames(args);
    }
}
