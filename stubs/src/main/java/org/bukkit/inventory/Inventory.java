// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import org.bukkit.Material;

/**
 * Bukkit declares Inventory as an interface; this stub is a concrete class backed by an array and
 * carrying the title its views show.
 */
public class Inventory {
  protected final ItemStack[] items;
  private final InventoryHolder holder;
  final String title;

  public Inventory(InventoryHolder holder, int size, String title) {
    this.holder = holder;
    this.items = new ItemStack[size];
    this.title = title == null ? "Chest" : title;
  }

  public int getSize() { return items.length; }
  public InventoryHolder getHolder() { return holder; }
  protected int storageSize() { return items.length; }

  public ItemStack getItem(int slot) { return items[slot]; }
  public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item; }
  public ItemStack[] getContents() { return items.clone(); }
  /**
   * Extra entries are ignored here; Bukkit rejects an array longer than the inventory.
   */
  public void setContents(ItemStack[] contents) {
    for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
  }
  public void clear() { Arrays.fill(items, null); }

  public int firstEmpty() {
    for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
    return -1;
  }

  /**
   * A null stack throws NullPointerException here; Bukkit rejects it with
   * IllegalArgumentException.
   */
  public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int k = 0; k < stacks.length; k++) {
      ItemStack s = stacks[k];
      int n = s.getAmount(), max = s.getMaxStackSize();
      for (int i = 0; i < storageSize() && n > 0; i++) {
        if (items[i] != null && items[i].isSimilar(s)) {
          int m = Math.max(0, Math.min(n, max - items[i].getAmount()));
          items[i].setAmount(items[i].getAmount() + m);
          n -= m;
        }
      }
      for (int i = 0; i < storageSize() && n > 0; i++) {
        if (items[i] == null) {
          items[i] = s.clone();
          items[i].setAmount(Math.min(n, max));
          n -= items[i].getAmount();
        }
      }
      if (n > 0) {
        ItemStack r = s.clone();
        r.setAmount(n);
        left.put(k, r);
      }
    }
    return left;
  }

  public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
    HashMap<Integer, ItemStack> left = new HashMap<>();
    for (int k = 0; k < stacks.length; k++) {
      ItemStack s = stacks[k].clone();
      int n = s.getAmount();
      for (int i = 0; i < items.length && n > 0; i++) {
        if (items[i] != null && items[i].isSimilar(s)) {
          int have = items[i].getAmount(), m = Math.min(n, have);
          if (m == have) items[i] = null;
          else items[i].setAmount(have - m);
          n -= m;
        }
      }
      if (n > 0) {
        s.setAmount(n);
        left.put(k, s);
      }
    }
    return left;
  }

  public boolean containsAtLeast(ItemStack item, int amount) {
    int n = 0;
    for (ItemStack i : items) if (i != null && i.isSimilar(item)) n += i.getAmount();
    return n >= amount;
  }

  public void remove(ItemStack item) {
    ItemStack s = item.clone();
    for (int i = 0; i < items.length; i++) if (s.equals(items[i])) items[i] = null;
  }

  public void remove(Material material) {
    for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == material) items[i] = null;
  }
}
