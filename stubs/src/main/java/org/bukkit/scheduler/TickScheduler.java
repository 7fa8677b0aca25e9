// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.scheduler;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Sync tasks run in tick(); async ones on a pool (at once if the delay is 0). */
public class TickScheduler implements BukkitScheduler {
  private final List<Task> tasks = new ArrayList<>();
  private final AtomicInteger ids = new AtomicInteger(), running = new AtomicInteger();
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "Async task");
    t.setDaemon(true);
    return t;
  });
  private long now;

  private final class Task implements BukkitTask {
    final int id = ids.incrementAndGet();
    final Plugin owner;
    final Runnable body;
    final boolean sync;
    final long period;
    long next;
    volatile boolean cancelled;

    Task(Plugin owner, Runnable body, boolean sync, long period) {
      this.owner = owner;
      this.body = body;
      this.sync = sync;
      this.period = period;
    }

    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public boolean isSync() { return sync; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelTask(id); }

    void run() {
      try {
        body.run();
      } catch (Throwable t) {
        Bukkit.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
      }
    }

    void start() {
      running.incrementAndGet();
      try {
        pool.execute(() -> {
          try {
            run();
          } finally {
            running.decrementAndGet();
          }
        });
      } catch (RuntimeException e) {
        running.decrementAndGet();
      }
    }
  }

  /**
   * Neither the plugin nor the task is checked here, whereas Bukkit's scheduler throws for a null
   * argument or for a plugin that is not enabled.
   */
  private synchronized Task add(Plugin plugin, Runnable body, boolean sync, long delay, long period) {
    Task t = new Task(plugin, body, sync, period);
    if (!sync && delay <= 0) {
      t.start();
      if (period <= 0) return t;
      delay = period;
    }
    t.next = now + Math.max(1, delay);
    tasks.add(t);
    return t;
  }

  public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, true, 0, 0); }
  public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, true, delay, 0); }
  public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, true, delay, period); }
  public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, false, 0, 0); }
  public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return add(p, r, false, delay, 0); }
  public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return add(p, r, false, delay, period); }

  public synchronized void cancelTask(int id) {
    tasks.removeIf(t -> t.id == id && (t.cancelled = true));
  }
  public synchronized void cancelTasks(Plugin plugin) {
    tasks.removeIf(t -> t.owner == plugin && (t.cancelled = true));
  }

  /**
   * Sync tasks run on whichever thread calls tick(), whereas Bukkit runs them on the server's main
   * thread once per server tick.
   */
  public void tick() {
    List<Task> due = new ArrayList<>();
    synchronized (this) {
      now++;
      for (Task t : tasks) if (t.next <= now) due.add(t);
      for (Task t : due) {
        if (t.period > 0) t.next = now + t.period;
        else tasks.remove(t);
      }
    }
    for (Task t : due) {
      if (t.cancelled) continue;
      if (t.sync) t.run();
      else t.start();
    }
  }

  public boolean awaitAsync(long ms) {
    long end = System.currentTimeMillis() + ms;
    while (running.get() > 0 && System.currentTimeMillis() < end) {
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    return running.get() == 0;
  }


  public synchronized void shutdown() {
    tasks.forEach(t -> t.cancelled = true);
    tasks.clear();
    pool.shutdown();
  }
}
