// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event;

public interface Cancellable {
  boolean isCancelled();
  void setCancelled(boolean cancel);
}
