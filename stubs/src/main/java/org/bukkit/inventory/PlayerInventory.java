// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/** 41 slots: 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand. */
public class PlayerInventory extends Inventory {
  private int held;

  public PlayerInventory(HumanEntity owner) { super(owner, 41, "Inventory"); }

  @Override
  protected int storageSize() { return 36; }
  @Override
  public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

  public int getHeldItemSlot() { return held; }
  /**
   * Any value is stored here; Bukkit throws IllegalArgumentException for slots outside 0 to 8.
   */
  public void setHeldItemSlot(int slot) { held = slot; }
  public ItemStack getItemInMainHand() { return orAir(getItem(held)); }
  public void setItemInMainHand(ItemStack item) { setItem(held, item); }
  public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
  public void setItemInOffHand(ItemStack item) { setItem(40, item); }

  private static ItemStack orAir(ItemStack i) { return i == null ? new ItemStack(Material.AIR, 0) : i; }
}
