// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
  ProjectileSource getShooter();
  void setShooter(ProjectileSource shooter);
}
