// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
  Location getLocation();
  void remove();
  boolean isDead();
}
