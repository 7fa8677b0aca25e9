// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
  public InventoryCloseEvent(InventoryView view) { super(view); }

  public HumanEntity getPlayer() { return getView().getPlayer(); }
}
