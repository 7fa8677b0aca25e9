// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
  /**
   * Only a top inventory; Bukkit's views also have getBottomInventory.
   */
  private final Inventory top;
  private final HumanEntity player;
  private volatile ItemStack cursor;

  public InventoryView(Inventory top, HumanEntity player) {
    this.top = top;
    this.player = player;
  }

  public String getTitle() { return top.title; }
  public Inventory getTopInventory() { return top; }
  public HumanEntity getPlayer() { return player; }
  public ItemStack getCursor() { return cursor; }
  public void setCursor(ItemStack item) { cursor = item; }
}
