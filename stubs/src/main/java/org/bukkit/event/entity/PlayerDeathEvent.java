// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {
  private final Player player;
  /**
   * Bukkit lets handlers change this; this stub has no setter.
   */
  private String deathMessage;

  public PlayerDeathEvent(Player player, String deathMessage) {
    this.player = player;
    this.deathMessage = deathMessage;
  }

  public Player getEntity() { return player; }
  public Player getPlayer() { return player; }
  public String getDeathMessage() { return deathMessage; }
}
