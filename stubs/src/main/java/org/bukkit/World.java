// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** The server's one world; items dropped in it lie there until removed or picked up. */
public class World {
  private final Server server;
  private final List<Item> items = new CopyOnWriteArrayList<>();

  World(Server server) { this.server = server; }

  public Item dropItemNaturally(Location at, ItemStack stack) {
    Item item = server.dropItem(at, stack);
    if (!item.isDead()) items.add(item);
    if (server.isEcho()) Bukkit.getLogger().info(item.isDead() ? "The dropped item was removed" : stack + " lies on the ground");
    return item;
  }

  public List<Entity> getEntities() {
    items.removeIf(Item::isDead);
    return List.copyOf(items);
  }
}
