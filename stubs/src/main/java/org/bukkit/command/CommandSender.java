// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.command;

public interface CommandSender {
  void sendMessage(String message);
  boolean hasPermission(String permission);
  boolean isOp();
  String getName();
}
