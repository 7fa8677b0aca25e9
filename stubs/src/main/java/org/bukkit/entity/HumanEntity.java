// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
  String getName();
  PlayerInventory getInventory();
  InventoryView openInventory(Inventory inventory);
  void closeInventory();
  InventoryView getOpenInventory();
}
