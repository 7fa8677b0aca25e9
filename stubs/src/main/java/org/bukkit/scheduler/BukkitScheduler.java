// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Declares only a subset of Bukkit's scheduler; scheduleSyncDelayedTask and similar methods are
 * absent.
 */
public interface BukkitScheduler {
  BukkitTask runTask(Plugin plugin, Runnable task);
  BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
  BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
  BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
  BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);
  BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
  void cancelTask(int taskId);
  void cancelTasks(Plugin plugin);
}
