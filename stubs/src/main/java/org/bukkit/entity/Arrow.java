// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

/** A simple arrow for tests: new Arrow(shooter). */
public class Arrow implements Projectile {
  private ProjectileSource shooter;
  private boolean dead;

  public Arrow(ProjectileSource shooter) { this.shooter = shooter; }

  public ProjectileSource getShooter() { return shooter; }
  public void setShooter(ProjectileSource shooter) { this.shooter = shooter; }
  public Location getLocation() { return shooter instanceof Entity e ? e.getLocation() : null; }
  public void remove() { dead = true; }
  public boolean isDead() { return dead; }
}
