// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class ItemSpawnEvent extends Event implements Cancellable {
  private final Item item;

  public ItemSpawnEvent(Item item) { this.item = item; }

  public Item getEntity() { return item; }
  public Location getLocation() { return item.getLocation(); }
}
