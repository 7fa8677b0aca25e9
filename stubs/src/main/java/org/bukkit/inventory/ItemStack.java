// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
  private Material type;
  private int amount;
  private ItemMeta meta;

  public ItemStack(Material type) { this(type, 1); }
  public ItemStack(Material type, int amount) {
    this.type = type;
    this.amount = amount;
  }

  public Material getType() { return type; }
  public int getAmount() { return amount; }
  public void setAmount(int amount) { this.amount = amount; }
  public int getMaxStackSize() { return type.getMaxStackSize(); }

  public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone(); }
  public boolean setItemMeta(ItemMeta meta) {
    this.meta = meta == null ? null : meta.clone();
    // Always true here; Bukkit returns false when the meta cannot be applied to this item type.
    return true;
  }
  public boolean hasItemMeta() { return meta != null && !meta.equals(new ItemMeta()); }

  public boolean isSimilar(ItemStack o) { return o != null && type == o.type && Objects.equals(getItemMeta(), o.getItemMeta()); }

  @Override
  public boolean equals(Object o) { return o instanceof ItemStack s && amount == s.amount && isSimilar(s); }

  @Override
  public int hashCode() { return Objects.hash(type, amount, getItemMeta()); }

  @Override
  public ItemStack clone() {
    ItemStack c = new ItemStack(type, amount);
    c.setItemMeta(meta);
    return c;
  }

  @Override
  public String toString() { return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }
}
