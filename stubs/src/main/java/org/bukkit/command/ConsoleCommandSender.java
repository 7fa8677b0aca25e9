// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
  private final List<String> messages = new CopyOnWriteArrayList<>();

  public void sendMessage(String message) {
    messages.add(message);
    Bukkit.getLogger().info(ChatColor.stripColor(message));
  }

  /** Every message the console received, for tests. */
  public List<String> getMessages() { return messages; }
  public boolean hasPermission(String permission) { return true; }
  public boolean isOp() { return true; }
  public String getName() { return "CONSOLE"; }
}
