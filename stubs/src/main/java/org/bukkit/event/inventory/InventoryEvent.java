// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
  private final InventoryView view;

  public InventoryEvent(InventoryView view) { this.view = view; }

  public InventoryView getView() { return view; }
  public Inventory getInventory() { return view.getTopInventory(); }
}
