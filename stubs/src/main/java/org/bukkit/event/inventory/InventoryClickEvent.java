// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
  private final Inventory clicked;
  /**
   * rawSlot is stored without a getter; Bukkit's event offers getRawSlot.
   */
  private final int slot, rawSlot;
  private final ClickType click;
  private final InventoryType.SlotType slotType;

  public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, int rawSlot, InventoryType.SlotType slotType, ClickType click) {
    super(view);
    this.clicked = clicked;
    this.slot = slot;
    this.rawSlot = rawSlot;
    this.slotType = slotType;
    this.click = click;
  }

  public HumanEntity getWhoClicked() { return getView().getPlayer(); }
  public Inventory getClickedInventory() { return clicked; }
  public int getSlot() { return slot; }
  public InventoryType.SlotType getSlotType() { return slotType; }
  public boolean isLeftClick() { return click.isLeftClick(); }
  public boolean isRightClick() { return click.isRightClick(); }
  public ItemStack getCurrentItem() { return clicked == null ? null : clicked.getItem(slot); }
  public ItemStack getCursor() { return getView().getCursor(); }
}
