// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
  int getTaskId();
  Plugin getOwner();
  boolean isSync();
  boolean isCancelled();
  void cancel();
}
