// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event;

public abstract class Event {
  private final boolean async;
  private boolean cancelled;

  public Event() { this(false); }
  public Event(boolean async) { this.async = async; }

  public boolean isAsynchronous() { return async; }
  public String getEventName() { return getClass().getSimpleName(); }
  public boolean isCancelled() { return cancelled; }
  public void setCancelled(boolean cancel) { cancelled = cancel; }
}
