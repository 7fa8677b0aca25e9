// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

import java.util.*;
import java.util.logging.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  /**
   * Unlike Bukkit, whose getLogger hands out the current server's logger, this logger is static
   * and belongs to no server, so it works before setServer and keeps its handlers across servers.
   */
  private static final Logger LOG = Logger.getLogger("Server");
  private static volatile Server server;

  static {
    LOG.setUseParentHandlers(false);
    LOG.addHandler(new Handler() {
      public void publish(LogRecord r) {
        System.out.printf("[%tT %s]: %s%n", r.getMillis(), r.getLevel(), ChatColor.stripColor(new SimpleFormatter().formatMessage(r)));
        if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
      }
      public void flush() { System.out.flush(); }
      public void close() { }
    });
  }

  private Bukkit() { }

  /** One logger for the whole JVM, printing one line per record to standard output. */
  public static Logger getLogger() { return LOG; }
  public static Server getServer() { return server; }
  /** Stand-in: makes this the current server, replacing any previous one. */
  public static void setServer(Server s) { server = s; }

  public static String getName() { return server.getName(); }
  public static String getVersion() { return server.getVersion(); }
  public static boolean getOnlineMode() { return server.getOnlineMode(); }
  public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
  public static Player getPlayer(String name) { return server.getPlayer(name); }
  public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
  public static Player getPlayer(UUID id) { return server.getPlayer(id); }
  public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
  public static BukkitScheduler getScheduler() { return server.getScheduler(); }
  public static PluginManager getPluginManager() { return server.getPluginManager(); }
  public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
  public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
  public static Inventory createInventory(InventoryHolder holder, int size, String title) { return server.createInventory(holder, size, title); }
  public static Inventory createInventory(InventoryHolder holder, int size) { return server.createInventory(holder, size, null); }
  public static BanList getBanList(BanList.Type type) { return server.getBanList(type); }
  public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
}
