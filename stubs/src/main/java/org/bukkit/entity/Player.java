// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;

public class Player implements HumanEntity, CommandSender, OfflinePlayer {
  private final Server server;
  private final String name;
  private final UUID uuid;
  private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
  private final List<String> messages = new CopyOnWriteArrayList<>();
  private final PlayerInventory inventory = new PlayerInventory(this);
  private final InventoryView craftView = new InventoryView(new CraftingInventory(this, 5), this);
  private volatile InventoryView view = craftView;
  private volatile boolean op;
  private volatile double health = 20;
  private volatile int food = 20;
  private volatile Location location = new Location("world", 0, 64, 0);
  private volatile long lastPlayed;
  private volatile EntityDamageEvent lastDamage;
  private volatile String kickReason;
  private volatile Collection<String> commandList = new ArrayList<>();

  public Player(Server server, String name) {
    this.server = server;
    this.name = name;
    this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
  }

  public Server getServer() { return server; }
  public String getName() { return name; }
  public String getDisplayName() { return name; }
  public UUID getUniqueId() { return uuid; }
  public boolean isOnline() { return server.getOnlinePlayers().contains(this); }

  public void sendMessage(String message) {
    messages.add(message);
    if (server.isEcho()) System.out.println("[" + name + "] " + ChatColor.stripColor(message));
  }

  /** Every message this player received, for tests. */
  public List<String> getMessages() { return messages; }

  public boolean isOp() { return op; }
  public void setOp(boolean op) { this.op = op; }
  /** Stand-in: grants (true) or denies (false) a permission. */
  public void setPermission(String permission, boolean value) { permissions.put(permission, value); }
  public boolean hasPermission(String permission) { return permissions.getOrDefault(permission, op); }

  public double getHealth() { return health; }
  public void setHealth(double health) {
    if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
    this.health = health;
  }
  /**
   * This stub always returns 20, where Bukkit reads the player's max-health attribute.
   */
  public double getMaxHealth() { return 20; }
  public int getFoodLevel() { return food; }
  public void setFoodLevel(int food) { this.food = food; }
  public EntityDamageEvent getLastDamageCause() { return lastDamage; }
  public void setLastDamageCause(EntityDamageEvent event) { lastDamage = event; }
  public void remove() { }
  public boolean isDead() { return health <= 0; }

  public Location getLocation() { return location; }
  public World getWorld() { return server.getWorlds().get(0); }
  /** Stand-in: fires PlayerMoveEvent from here to there; moves unless cancelled. */
  public boolean move(Location to) {
    PlayerMoveEvent e = server.getPluginManager().callEvent(new PlayerMoveEvent(this, location, to));
    if (e.isCancelled()) return false;
    location = e.getTo();
    return true;
  }

  public long getLastPlayed() { return lastPlayed; }
  /** Stand-in: sets when the player last played (epoch ms); the server sets it on quit. */
  public void setLastPlayed(long time) { lastPlayed = time; }
  public boolean hasPlayedBefore() { return lastPlayed > 0; }

  /** Kicks the player: the reason is received as a message and kept in getKickReason(). */
  public void kickPlayer(String reason) {
    // No PlayerKickEvent is fired, unlike Bukkit; the reason only reaches the player as a chat
    // message before the quit.
    kickReason = reason;
    sendMessage(reason);
    server.quit(this);
  }
  public String getKickReason() { return kickReason; }

  /** Types text in chat (a command when it starts with /). */
  public void chat(String text) { server.chat(this, text); }
  /** The commands left to this player after PlayerCommandSendEvent on join. */
  public Collection<String> getCommandList() { return commandList; }
  public void setCommandList(Collection<String> commands) { commandList = commands; }

  public PlayerInventory getInventory() { return inventory; }
  public InventoryView getOpenInventory() { return view; }
  /**
   * This does nothing here, where Bukkit resends the inventory to the client.
   */
  public void updateInventory() { }

  public InventoryView openInventory(Inventory inventory) {
    closeInventory();
    InventoryView v = new InventoryView(inventory, this);
    if (server.getPluginManager().callEvent(new InventoryOpenEvent(v)).isCancelled()) return null;
    if (server.isEcho()) {
      System.out.println("[" + name + "] opens " + ChatColor.stripColor(v.getTitle()));
      for (int i = 0; i < inventory.getSize(); i++) {
        ItemStack item = inventory.getItem(i);
        if (item == null) continue;
        ItemMeta meta = item.getItemMeta();
        System.out.println(ChatColor.stripColor("[" + name + "]   " + i + ": " + item.getType() + " x " + item.getAmount()
            + (meta.hasDisplayName() ? ", " + meta.getDisplayName() : "") + (meta.getLore() != null ? ", " + String.join(" / ", meta.getLore()) : "")));
      }
    }
    return view = v;
  }

  public void closeInventory() {
    InventoryView v = view;
    if (v == craftView) return;
    view = craftView;
    server.getPluginManager().callEvent(new InventoryCloseEvent(v));
    ItemStack cursor = v.getCursor();
    v.setCursor(null);
    if (cursor != null) inventory.addItem(cursor);
  }

  @Override
  public String toString() { return "Player{" + name + "}"; }
}
