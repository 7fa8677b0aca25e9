// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

public enum Material {
  AIR, STONE, DIRT, COBBLESTONE, OAK_LOG, OAK_PLANKS, DIAMOND, IRON_INGOT, GOLD_INGOT, EMERALD, BREAD, APPLE,
  COOKED_BEEF, TNT, BEDROCK, DIAMOND_SWORD, NETHERITE_SWORD, NETHERITE_INGOT, ARROW, CHEST;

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
