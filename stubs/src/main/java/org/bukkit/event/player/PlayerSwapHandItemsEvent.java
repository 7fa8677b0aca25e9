// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
  /**
   * Fixed here; Bukkit also offers setMainHandItem and setOffHandItem.
   */
  private final ItemStack mainHand, offHand;

  public PlayerSwapHandItemsEvent(Player player, ItemStack mainHand, ItemStack offHand) {
    super(player);
    this.mainHand = mainHand;
    this.offHand = offHand;
  }

  public ItemStack getMainHandItem() { return mainHand; }
  public ItemStack getOffHandItem() { return offHand; }
}
