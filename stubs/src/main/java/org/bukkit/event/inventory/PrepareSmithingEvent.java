// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;

public class PrepareSmithingEvent extends InventoryEvent {
  public PrepareSmithingEvent(InventoryView view) { super(view); }

  @Override
  public SmithingInventory getInventory() { return (SmithingInventory) super.getInventory(); }
  /**
   * This stub reads and writes the inventory's result directly, unlike Paper, where the event
   * holds its own result.
   */
  public ItemStack getResult() { return getInventory().getResult(); }
  public void setResult(ItemStack result) { getInventory().setResult(result); }
}
