/*
 * Answers /balance from the economy store. With no argument it reports the sending player's own
 * balance. With a name it first checks permission, then reports that online player's balance.
 * onlinePlayerNames does the name completion here and in Heal and Mute.
 */
package dev.selvinor.xdsutils.commands;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.databases.Economy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /balance: a player's own balance, or an online player's for an economy admin.
 */
public record Balance(Main plugin) implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no argument the balance is looked up by the sender's UUID, so only a Player can use
        // this form and the console gets a refusal.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                // Economy.getBalance gives 0.0 for a player with no row. The double is
                // concatenated as Java prints it, so a balance of 25 shows as $25.0.
                player.sendMessage(ChatColor.YELLOW + "Your balance is " + ChatColor.GOLD + "$" + Economy.getBalance(player.getUniqueId()) + ChatColor.YELLOW + ".");
                return true;
            }

            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }

        // Looking up someone else needs permission, as Bounty's get does.
        if (!Shop.hasPermission(sender, true)) return true;

        // getPlayer finds only online players, so an offline name goes to the not-found branch
        // even if that player has a stored balance.
        Player target = plugin.getServer().getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        sender.sendMessage(ChatColor.YELLOW + target.getName() + "'s balance is " + ChatColor.GOLD + "$" + Economy.getBalance(target.getUniqueId()) + ChatColor.YELLOW + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        return onlinePlayerNames(args);
    }

    /**
     * The online players whose names start with the first argument, in any case.
     */
    static List<String> onlinePlayerNames(String[] args) {
        List<String> completions = new ArrayList<>();
        // Only the first argument is completed. With no arguments, or with two or more, the list
        // stays empty.
        if (args.length != 1) return completions;

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Both sides are lower-cased, so 'al' matches Alex. An empty argument matches every
            // online player.
            if (player.getName().toLowerCase().startsWith(args[0].toLowerCase())) {
                completions.add(player.getName());
            }
        }
        return completions;
    }
}
