// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.command;

import java.util.List;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
  private final Plugin plugin;
  /**
   * This is null unless setExecutor is called, so execute then returns false. Bukkit's
   * PluginCommand uses the owning plugin as its executor by default.
   */
  private CommandExecutor executor;
  private TabCompleter completer;

  public PluginCommand(String name, String description, String usage, List<String> aliases, Plugin plugin) {
    super(name, description, usage, aliases);
    this.plugin = plugin;
  }

  public Plugin getPlugin() { return plugin; }
  public void setExecutor(CommandExecutor executor) { this.executor = executor; }
  public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
  public TabCompleter getTabCompleter() { return completer; }

  public boolean execute(CommandSender sender, String label, String[] args) {
    boolean ok;
    try {
      // Unlike Bukkit, execute runs no permission test before this call.
      ok = executor != null && executor.onCommand(sender, this, label, args);
    } catch (Throwable t) {
      Bukkit.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "' in plugin " + plugin.getName(), t);
      sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
      return false;
    }
    if (!ok && !getUsage().isEmpty()) for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
    return ok;
  }
}
