/*
 * Handles the /bounty command for players. With no arguments it reports the caller's own bounty;
 * otherwise onCommand passes the first argument to one private handler per subcommand, and
 * onTabComplete suggests subcommands, online names or an amount placeholder depending on the
 * argument position. Handlers read and change amounts through the static Bounties store, and
 * placing a bounty also debits the caller through Economy. Both entry points do nothing while the
 * enable_bounties setting is false, and set, add, remove and a targeted get run only when
 * Shop.hasPermission passes.
 */
package dev.selvinor.xdsutils.commands;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.databases.Bounties;
import dev.selvinor.xdsutils.databases.Economy;
import dev.selvinor.xdsutils.utils.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * The plugin component is used only to look up target players by name through its server.
 */
public record Bounty(Main plugin) implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Returning true while bounties are disabled means the command silently does nothing, and
        // Bukkit does not print a usage message.
        if (!Config.config.getBoolean("enable_bounties")) {
            return true;
        }

        // Every path inside this block returns, so the message below is reached only by non-player
        // senders such as the console.
        if (sender instanceof Player player) {
            if (args.length == 0) {
                player.sendMessage(ChatColor.YELLOW + "Your current bounty is " + ChatColor.GOLD + "$" + Bounties.getBounty(player.getUniqueId()) + ChatColor.YELLOW + ".");
                return true;
            }

            // Subcommands match in any case. An unknown one returns false, which makes Bukkit
            // print the command's usage. An amount that isn't a number gets the subcommand's usage.
            try {
                return switch (args[0].toLowerCase()) {
                    case "set" -> setBounty(player, args);
                    case "add" -> addBounty(player, args);
                    case "remove" -> removeBounty(player, args);
                    case "get" -> getBounty(player, args);
                    case "place" -> placeBounty(player, args);
                    case "leaderboard" -> getBountyLeaderboard(player);
                    default -> false;
                };
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Usage: /bounty " + args[0].toLowerCase() + " <player> <amount>");
                return true;
            }
        }

        sender.sendMessage(ChatColor.RED + "Only players can use this command.");
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        // Guards against this completer being attached to a command other than bounty.
        if (!command.getName().equalsIgnoreCase("bounty")) {
            return null;
        }

        if (!Config.config.getBoolean("enable_bounties")) {
            return null;
        }

        List<String> completions = new ArrayList<>();
        if (args.length == 1) {

            // Admin subcommands are suggested only to senders who pass the permission check, while
            // place and leaderboard are offered to everyone.
            if (Shop.hasPermission(sender, true)) {
                completions.add("add");
                completions.add("set");
                completions.add("get");
                completions.add("remove");
            }

            completions.add("place");
            completions.add("leaderboard");
            return completions;

        } else if (args.length == 2) {
            // Name matching ignores case on both sides, so typing "st" suggests an online player
            // named "Steve".
            String partial = args[1].toLowerCase();
            for (Player player : Bukkit.getOnlinePlayers()) {
                String name = player.getName();
                if (name.toLowerCase().startsWith(partial)) {
                    completions.add(name);
                }
            }
            return completions;

        } else if (args.length == 3) {
            completions.add("<amount>");
        }

        // From the fourth argument on, the list is empty, so no suggestions appear.
        return completions;
    }

    private boolean getBounty(Player player, String[] args) {
        // Without a target name this falls back to the caller's own bounty and skips the
        // permission check, the same as the bare command.
        if (args.length < 2) {
            player.sendMessage(ChatColor.YELLOW + "Your current bounty is " + ChatColor.GOLD + "$" + Bounties.getBounty(player.getUniqueId()) + ChatColor.YELLOW + ".");
            return true;
        }

        if (!Shop.hasPermission(player, true)) return true;

        // Only online players can be found this way, so offline targets get "Player not found."
        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        player.sendMessage(ChatColor.YELLOW + target.getName() + "'s bounty is " + ChatColor.GOLD + "$" + Bounties.getBounty(target.getUniqueId()) + ChatColor.YELLOW + ".");

        return true;
    }

    private boolean setBounty(Player player, String[] args) {
        if (!Shop.hasPermission(player, true)) return true;

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /bounty set <player> <amount>");
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        // A non-numeric amount throws NumberFormatException here, after the permission and target
        // checks, and onCommand turns it into a usage message.
        Bounties.setBounty(target.getUniqueId(), Double.parseDouble(args[2]));
        // The caller's balance is only reported here, since setting a bounty does not change it.
        player.sendMessage(ChatColor.YELLOW + target.getName() + "'s bounty is now " + ChatColor.GOLD + "$" + Bounties.getBounty(target.getUniqueId()) + ChatColor.YELLOW + ". Your balance is now " + ChatColor.GOLD + "$" + Economy.getBalance(player.getUniqueId()) + ChatColor.YELLOW + ".");

        return true;
    }

    private boolean addBounty(Player player, String[] args) {
        if (!Shop.hasPermission(player, true)) return true;

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /bounty add <player> <amount>");
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        // Any parsed number is passed on unchecked, so a negative amount is handed to
        // Bounties.addBounty as it is.
        Bounties.addBounty(target.getUniqueId(), Double.parseDouble(args[2]));
        player.sendMessage(ChatColor.YELLOW + target.getName() + "'s bounty is now " + ChatColor.GOLD + "$" + Bounties.getBounty(target.getUniqueId()) + ChatColor.YELLOW + ".");

        return true;
    }

    private boolean placeBounty(Player player, String[] args) {
        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /bounty place <player> <amount>");
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        // Only positive amounts the player can afford are placed
        if (Double.parseDouble(args[2]) > 0 && Economy.getBalance(player.getUniqueId()) >= Double.parseDouble(args[2])) {
            // The bounty is credited before the caller's balance is debited. Both use the same
            // value parsed again from args[2].
            Bounties.addBounty(target.getUniqueId(), Double.parseDouble(args[2]));
            Economy.removeBalance(player.getUniqueId(), Double.parseDouble(args[2]));
            target.sendMessage(ChatColor.YELLOW + "Your bounty has been increased to " + ChatColor.GOLD + "$" + Bounties.getBounty(target.getUniqueId()) + ChatColor.YELLOW + ".");
            player.sendMessage(ChatColor.YELLOW + target.getName() + "'s bounty is now " + ChatColor.GOLD + "$" + Bounties.getBounty(target.getUniqueId()) + ChatColor.YELLOW + ".");
            return true;
        }

        // A refused placement still returns true, so the player gets no message and no usage text.
        return true;

    }

    private boolean removeBounty(Player player, String[] args) {
        if (!Shop.hasPermission(player, true)) return true;

        if (args.length < 3) {
            player.sendMessage(ChatColor.RED + "Usage: /bounty remove <player> <amount>");
            return true;
        }

        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Player not found.");
            return true;
        }

        // Whatever Bounties.removeBounty does with an amount larger than the current bounty is
        // reported back through the fresh getBounty read below.
        Bounties.removeBounty(target.getUniqueId(), Double.parseDouble(args[2]));
        player.sendMessage(ChatColor.YELLOW + target.getName() + "'s bounty is now " + ChatColor.GOLD + "$" + Bounties.getBounty(target.getUniqueId()) + ChatColor.YELLOW + ".");

        return true;
    }

    private boolean getBountyLeaderboard(Player player) {
        // Rows are shown in the order this list comes back, and only the first five are shown.
        List<Map.Entry<UUID, Double>> leaderboard = Bounties.getLeaderboard();

        if (leaderboard.isEmpty()) {
            player.sendMessage(ChatColor.RED + "No leaderboard data available.");
            return true;
        }

        String title = ChatColor.GOLD + "" + ChatColor.BOLD + "Top Bounties:";
        String separator = ChatColor.DARK_GRAY + "=======================";

        player.sendMessage(separator);
        player.sendMessage(title);
        player.sendMessage(separator);

        // The rank number is also the loop limit: the loop stops once rank passes 5.
        int rank = 1;
        for (Map.Entry<UUID, Double> entry : leaderboard) {
            if (rank > 5) {
                break;
            }

            UUID uuid = entry.getKey();
            double bounty = entry.getValue();

            Player onlinePlayer = Bukkit.getPlayer(uuid);
            // The online player's name is used when available, otherwise the name the server knows
            // for that offline UUID. The lookup can return null for a UUID the server has never
            // seen, hence the "Unknown" fallback.
            String name = (onlinePlayer != null) ? onlinePlayer.getName() : Bukkit.getOfflinePlayer(uuid).getName();
            if (name == null) {
                name = "Unknown";
            }

            // Formats with grouping and two decimals in the default locale, e.g. 12345.6 becomes
            // "12,345.60" under an English locale.
            String formattedBounty = String.format("%,.2f", bounty);

            player.sendMessage(ChatColor.YELLOW + String.valueOf(rank)
                    + ". " + name
                    + ChatColor.GRAY + " - "
                    + ChatColor.GOLD + "$" + formattedBounty);

            rank++;
        }

        player.sendMessage(separator);
        return true;
    }
}
