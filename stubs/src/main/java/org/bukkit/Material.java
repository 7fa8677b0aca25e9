// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

public enum Material {
  AIR, STONE, DIAMOND, BREAD, TNT, BEDROCK, DIAMOND_SWORD;

  public NamespacedKey getKey() { return NamespacedKey.minecraft(toString().toLowerCase()); }

  public int getMaxStackSize() { return 64; }

  /** Accepts "DIAMOND", "diamond" or "minecraft:diamond"; null if unknown. */
  public static Material matchMaterial(String name) {
    if (name == null) return null;
    String n = name.trim().toUpperCase().replaceAll("\\s+", "_");
    if (n.startsWith("MINECRAFT:")) n = n.substring(10);
    try {
      return valueOf(n);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }
}
