// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

import org.bukkit.util.Vector;

public record Location(String world, double x, double y, double z) {
  public double getX() { return x; }
  public double getY() { return y; }
  public double getZ() { return z; }
  public Vector toVector() { return new Vector(x, y, z); }
}
