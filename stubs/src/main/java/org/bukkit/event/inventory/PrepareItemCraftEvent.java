// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends InventoryEvent {
  public PrepareItemCraftEvent(InventoryView view) { super(view); }

  @Override
  public CraftingInventory getInventory() { return (CraftingInventory) super.getInventory(); }
}
