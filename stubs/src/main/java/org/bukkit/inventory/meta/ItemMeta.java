// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Bukkit's ItemMeta is an interface with many more properties; this stub holds only display name
 * and lore.
 */
public class ItemMeta implements Cloneable {
  private String displayName;
  private List<String> lore;

  public boolean hasDisplayName() { return displayName != null; }
  public String getDisplayName() { return displayName; }
  public void setDisplayName(String name) { displayName = name; }
  public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
  public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

  @Override
  public ItemMeta clone() {
    ItemMeta m = new ItemMeta();
    m.displayName = displayName;
    m.setLore(lore);
    return m;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore);
  }

  @Override
  public int hashCode() { return Objects.hash(displayName, lore); }

  @Override
  public String toString() { return "ItemMeta{name=" + displayName + ", lore=" + lore + "}"; }
}
