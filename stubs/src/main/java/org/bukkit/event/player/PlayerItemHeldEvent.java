// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerItemHeldEvent extends PlayerEvent implements Cancellable {
  private final int previous, current;

  public PlayerItemHeldEvent(Player player, int previous, int current) {
    super(player);
    this.previous = previous;
    this.current = current;
  }

  public int getNewSlot() { return current; }
}
