// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * In Bukkit, Item is an interface; this stub is a class that tests can construct.
 */
public class Item implements Entity {
  private final Location location;
  private ItemStack stack;
  private boolean dead;

  public Item(Location location, ItemStack stack) {
    this.location = location;
    this.stack = stack;
  }

  public ItemStack getItemStack() { return stack; }
  public void setItemStack(ItemStack stack) { this.stack = stack; }
  public Location getLocation() { return location; }
  public void remove() { dead = true; }
  public boolean isDead() { return dead; }
}
