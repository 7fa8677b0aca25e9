// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {
  public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL, CUSTOM }

  private final Entity entity;
  private final DamageCause cause;
  /**
   * Stored but unreadable here; Bukkit exposes getDamage and setDamage.
   */
  private double damage;

  public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
    this.entity = damagee;
    this.cause = cause;
    this.damage = damage;
  }

  public Entity getEntity() { return entity; }
  public DamageCause getCause() { return cause; }
}
