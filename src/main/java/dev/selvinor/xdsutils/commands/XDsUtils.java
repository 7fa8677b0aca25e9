package dev.selvinor.xdsutils.commands;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.WebServer;
import dev.selvinor.xdsutils.utils.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

/**
 * Handles the /xdsutils command and its tab completion.
 */
public record XDsUtils(Main plugin) implements CommandExecutor, TabCompleter {

    /**
     * Handles the execution of a command.
     *
     * @param sender  The given {@link CommandSender} who executed the command.
     * @param command The command that was executed.
     * @param label   The alias of the command that was used.
     * @param args    The arguments of the command.
     * @return boolean based on whether the command was handled.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // With no subcommand, returning false makes Bukkit show the command's usage text.
        if (args.length == 0) return false;

        // Subcommands match case-insensitively. An unrecognised first argument returns false,
        // which also shows usage.
        return switch (args[0].toLowerCase()) {
            case "reload" -> reloadConfig(sender);
            case "backup" -> {
                // Any second argument other than "status", or none at all, starts a backup.
                if (args.length > 1) {
                    yield switch (args[1].toLowerCase()) {
                        case "status" -> backupStatus(sender);
                        default -> backupServer(sender);
                    };
                } else {
                    yield backupServer(sender);
                }
            }
            // The full argument array is passed so the code can be read from args[1].
            case "web" -> webVerify(sender, args);
            case "disabled" -> {
                if (args.length > 1) {
                    yield switch (args[1].toLowerCase()) {
                        case "items" -> disabledItemsCommand(sender, args);
                        case "commands" -> disabledCommandsCommand(sender, args);
                        default -> false;
                    };
                } else {
                    yield false;
                }
            }
            case "version" -> {
                sender.sendMessage(ChatColor.YELLOW + "XD's Utils is running version " + plugin.getDescription().getVersion());
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Provides tab completions for commands.
     *
     * @param sender  The given {@link CommandSender} who executed the command.
     * @param command The command that was executed.
     * @param alias   The alias of the command that was used.
     * @param args    The arguments of the command.
     * @return List of tab completions.
     */
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        // Suggestions are only given for the first two argument positions. Deeper positions get an
        // empty list.
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // The first-level checks mirror the handlers. Op counts for reload and disabled but
            // not for backup.
            if (sender.hasPermission("xdsutils.reload") || sender.isOp()) {
                completions.add("reload");
            }
            if (sender.hasPermission("xdsutils.backup")) {
                completions.add("backup");
            }
            if (sender.hasPermission("xdsutils.disabled.items") || sender.hasPermission("xdsutils.disabled.commands") || sender.isOp()) {
                completions.add("disabled");
            }
            // Offered to everyone; the web permission is only checked when the subcommand runs.
            completions.add("web");
            completions.add("version");

            return completions;
        } else if (args.length == 2) {
            if (args[0].equalsIgnoreCase("backup") && sender.hasPermission("xdsutils.backup")) {
                completions.add("status");
            }
            if (args[0].equalsIgnoreCase("web") && (sender.hasPermission("xdsutils.web") || sender.isOp())) {
                // A placeholder hinting at the expected argument, not a real value.
                completions.add("<code>");
            }
            if (args[0].equalsIgnoreCase("disabled")) {
                if (sender.hasPermission("xdsutils.disabled.items") || sender.isOp()) {
                    completions.add("items");
                }
                if (sender.hasPermission("xdsutils.disabled.commands") || sender.isOp()) {
                    completions.add("commands");
                }
            }

            return completions;
        }

        return completions;
    }

    /**
     * Checks if a {@link CommandSender} lacks permission to perform an action and tells them if so.
     *
     * @param sender     The given {@link CommandSender} who executed the command.
     * @param permission The permission to check for.
     * @param op         Whether being an operator also grants the permission.
     * @return true if the sender does not have permission
     */
    private boolean hasPermission(CommandSender sender, String permission, boolean op) {
        // The return value is inverted: true means the sender lacks permission and has already
        // been told, so callers return at once. Op grants access only when op is true.
        if (!sender.hasPermission(permission) && (!op || !sender.isOp())) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to perform this action!");
            return true;
        }

        return false;
    }

    /**
     * Reloads the configuration.
     *
     * @param sender The given {@link CommandSender} who executed the command.
     */
    private boolean reloadConfig(CommandSender sender) {
        if (hasPermission(sender, "xdsutils.reload", true)) return true;

        // Config::reload is scheduled for a later tick on the main thread. The success message is
        // sent before it runs, so a failing reload is still reported as successful.
        Bukkit.getScheduler().runTask(plugin, Config::reload);
        sender.sendMessage(ChatColor.GREEN + "Configuration reloaded successfully!");
        return true;
    }

    /**
     * Starts a backup unless one is already running.
     *
     * @param sender The given {@link CommandSender} who executed the command.
     */
    private boolean backupServer(CommandSender sender) {
        if (hasPermission(sender, "xdsutils.backup", false)) return true;

        // Only reads the manager's running flag. The confirmation means the backup was started,
        // not that it finished.
        if (Main.backupManager.isRunning.get()) {
            sender.sendMessage(ChatColor.RED + "A backup is already running. Please wait until it finishes.");
            return true;
        }

        Main.backupManager.runBackupNow();
        sender.sendMessage(ChatColor.GREEN + "Backup started successfully!");
        return true;
    }

    /**
     * Reports whether a backup is currently running.
     *
     * @param sender The given {@link CommandSender} who executed the command.
     */
    private boolean backupStatus(CommandSender sender) {
        if (hasPermission(sender, "xdsutils.backup", false)) return true;

        if (Main.backupManager.isRunning.get()) {
            sender.sendMessage(ChatColor.GOLD + "A backup is currently running.");
        } else {
            sender.sendMessage(ChatColor.GREEN + "No backup is currently running.");
        }

        return true;
    }

    /**
     * Attempts to verify with XDsUtils web.
     *
     * @param sender The given {@link CommandSender} who executed the command.
     * @return always true, the result is reported to the sender.
     */
    private boolean webVerify(CommandSender sender, String[] args) {
        // Unlike backup, op alone is enough here.
        if (hasPermission(sender, "xdsutils.web", true)) return true;

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "/xdsutils web <code>");
            return true;
        }

        // Only args[1] is used; any further arguments are ignored.
        if (!WebServer.verify(args[1])) {
            sender.sendMessage(ChatColor.RED + "Invalid verification code.");
            return true;
        } else {
            sender.sendMessage(ChatColor.GREEN + "Verification successful!");
            return true;
        }
    }


    /**
     * Lists the disabled items.
     *
     * @param sender The given {@link CommandSender} who executed the command.
     * @return boolean based on whether the command was handled.
     */
    private boolean disabledItemsCommand(CommandSender sender, String[] args) {
        if (hasPermission(sender, "xdsutils.disabled.items", true)) return true;

        if (Main.disabledItems.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "There are no disabled items.");
            return true;
        }

        // Sorting makes the listing independent of collection order, e.g. {"TNT", "BEDROCK"} gives
        // "BEDROCK, TNT".
        String itemsList = Main.disabledItems.stream()
                .sorted()
                .collect(Collectors.joining(", "));

        sender.sendMessage(ChatColor.GREEN + "Disabled items: " + ChatColor.GRAY + itemsList);

        return true;
    }


    /**
     * Lists the disabled commands.
     *
     * @param sender The given {@link CommandSender} who executed the command.
     * @return boolean based on whether the command was handled.
     */
    private boolean disabledCommandsCommand(CommandSender sender, String[] args) {
        if (hasPermission(sender, "xdsutils.disabled.commands", true)) return true;

        if (Main.disabledCommands.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "There are no disabled commands.");
            return true;
        }

        // Sorted and joined the same way as disabled items.
        String commandsList = Main.disabledCommands.stream()
                .sorted()
                .collect(Collectors.joining(", "));

        sender.sendMessage(ChatColor.GREEN + "Disabled commands: " + ChatColor.GRAY + commandsList);

        return true;
    }
}
