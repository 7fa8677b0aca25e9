// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {
  private ItemStack result;

  public CraftingInventory(InventoryHolder holder, int size) { super(holder, size, "Crafting"); }

  public ItemStack getResult() { return result; }
  public void setResult(ItemStack result) { this.result = result; }
}
