// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.util;

public record Vector(double x, double y, double z) {
  @Override
  public String toString() { return x + "," + y + "," + z; }
}
