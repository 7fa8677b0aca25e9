// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerAttemptPickupItemEvent extends PlayerEvent implements Cancellable {
  private final Item item;

  public PlayerAttemptPickupItemEvent(Player player, Item item) {
    super(player);
    this.item = item;
  }

  public Item getItem() { return item; }
}
