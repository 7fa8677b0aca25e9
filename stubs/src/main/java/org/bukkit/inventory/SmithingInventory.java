// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.inventory;

public class SmithingInventory extends Inventory {
  private ItemStack result;

  public SmithingInventory(InventoryHolder holder) { super(holder, 4, "Upgrade Gear"); }

  public ItemStack getResult() { return result; }
  public void setResult(ItemStack result) { this.result = result; }
}
