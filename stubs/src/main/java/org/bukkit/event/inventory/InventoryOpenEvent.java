// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends InventoryEvent implements Cancellable {
  public InventoryOpenEvent(InventoryView view) { super(view); }

  public HumanEntity getPlayer() { return getView().getPlayer(); }
}
