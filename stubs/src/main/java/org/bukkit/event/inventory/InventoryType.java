// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.inventory;

public enum InventoryType {
  CHEST, PLAYER, CRAFTING, SMITHING;

  public enum SlotType { CONTAINER, QUICKBAR }
}
