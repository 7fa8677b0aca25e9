// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.entity;

import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Entity, ProjectileSource {
  double getHealth();
  void setHealth(double health);
  double getMaxHealth();
  EntityDamageEvent getLastDamageCause();
  void setLastDamageCause(EntityDamageEvent event);
}
