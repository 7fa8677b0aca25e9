// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Logger;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.TickScheduler;

public class Server {
  private final File root;
  private final PluginManager pluginManager = new PluginManager(this);
  private final TickScheduler scheduler = new TickScheduler();
  private final Map<String, Player> seen = new ConcurrentHashMap<>();
  private final List<Player> online = new CopyOnWriteArrayList<>();
  private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
  private final BanList bans = new BanList();
  private final ConsoleCommandSender console = new ConsoleCommandSender();
  private final World world = new World(this);
  private volatile boolean echo, stopped;

  public Server(File root) { this.root = root.getAbsoluteFile(); }

  /** Creates a server on root, makes it current, loads and enables root/plugins/*.jar and class-path plugins. */
  public static Server start(File root) {
    Server s = new Server(root);
    Bukkit.setServer(s);
    s.pluginManager.loadPlugins(new File(s.root, "plugins"));
    s.pluginManager.enablePlugins();
    return s;
  }

  /** Disables the plugins and stops the scheduler. */
  public void stop() {
    if (stopped) return;
    stopped = true;
    pluginManager.disablePlugins();
    scheduler.shutdown();
    online.clear();
  }

  public boolean isStopped() { return stopped; }
  /** Prints what players receive as "[NAME] message" (on in the console start). */
  public void setEcho(boolean echo) { this.echo = echo; }
  public boolean isEcho() { return echo; }
  public File getRoot() { return root; }
  public String getName() { return "Paper stand-in"; }
  public String getVersion() { return "1.0"; }
  public boolean getOnlineMode() { return false; }
  public Logger getLogger() { return Bukkit.getLogger(); }
  public PluginManager getPluginManager() { return pluginManager; }
  public TickScheduler getScheduler() { return scheduler; }
  public ConsoleCommandSender getConsoleSender() { return console; }
  public BanList getBanList(BanList.Type type) { return bans; }
  public List<World> getWorlds() { return List.of(world); }
  public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }

  /** Runs one tick: due sync tasks here, due async ones started. */
  public void tick() { scheduler.tick(); }
  /** Runs n ticks. */
  public void tick(int n) { for (int i = 0; i < n; i++) scheduler.tick(); }
  /** Waits up to 10 s until no async task runs; true if none does. */
  public boolean awaitAsync() { return scheduler.awaitAsync(10_000); }

  public Collection<Player> getOnlinePlayers() { return List.copyOf(online); }
  public Player getPlayer(String name) { return getPlayerExact(name); }
  public Player getPlayerExact(String name) {
    for (Player p : online) if (p.getName().equalsIgnoreCase(name)) return p;
    return null;
  }
  public Player getPlayer(UUID id) {
    for (Player p : online) if (p.getUniqueId().equals(id)) return p;
    return null;
  }
  /** A player the server has seen, else one with a null name. */
  public OfflinePlayer getOfflinePlayer(UUID id) {
    for (Player p : seen.values()) if (p.getUniqueId().equals(id)) return p;
    return new OfflinePlayer() {
      public String getName() { return null; }
      public UUID getUniqueId() { return id; }
    };
  }

  /** Stand-in: registers the commands (and aliases) of a plugin's plugin.yml. */
  @SuppressWarnings("unchecked")
  public synchronized void registerCommands(JavaPlugin plugin) {
    plugin.getDescription().getCommands().forEach((name, m) -> {
      Object a = m.get("aliases");
      List<String> aliases = a instanceof List ? (List<String>) a : a == null ? List.of() : List.of(a.toString());
      PluginCommand c = new PluginCommand(name, (String) m.get("description"), (String) m.get("usage"), aliases, plugin);
      commands.putIfAbsent(name.toLowerCase(), c);
      for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(), c);
    });
  }

  public synchronized PluginCommand getPluginCommand(String name) {
    return commands.get(name.substring(name.indexOf(':') + 1).toLowerCase());
  }
  public PluginCommand getPluginCommand(String name, JavaPlugin owner) {
    PluginCommand c = getPluginCommand(name);
    return c != null && c.getPlugin() == owner ? c : null;
  }

  /** Runs a command line without slash: a plugin command, else op/give/stop for ops. */
  public boolean dispatchCommand(CommandSender sender, String line) {
    String[] parts = line.trim().split(" ");
    String[] args = Arrays.copyOfRange(parts, 1, parts.length);
    PluginCommand c = getPluginCommand(parts[0]);
    if (c != null && c.getPlugin().isEnabled()) return c.execute(sender, parts[0], args);
    if (sender.isOp() && builtin(sender, parts[0].toLowerCase(), args)) return true;
    sender.sendMessage("Unknown command.");
    return false;
  }

  private boolean builtin(CommandSender sender, String label, String[] args) {
    switch (label) {
      case "op" -> {
        if (args.length != 1) sender.sendMessage("Usage: op NAME");
        else {
          seen.computeIfAbsent(args[0].toLowerCase(), k -> new Player(this, args[0])).setOp(true);
          sender.sendMessage("Made " + args[0] + " a server operator");
        }
      }
      case "give" -> {
        Player p = args.length > 1 ? getPlayerExact(args[0]) : null;
        Material m = args.length > 1 ? Material.matchMaterial(args[1]) : null;
        if (p == null || m == null) sender.sendMessage("Usage: give NAME MATERIAL [AMOUNT] (online player, known material)");
        else {
          int n = args.length > 2 ? Integer.parseInt(args[2]) : 1;
          p.getInventory().addItem(new ItemStack(m, n));
          sender.sendMessage("Gave " + n + " " + m + " to " + p.getName());
        }
      }
      case "stop" -> stop();
      default -> { return false; }
    }
    return true;
  }

  public int broadcastMessage(String message) {
    getLogger().info(message);
    for (Player p : online) p.sendMessage(message);
    return online.size();
  }

  /** A player joins (join event and message, command send event); null if banned. */
  public Player join(String name) {
    if (bans.isBanned(name)) {
      getLogger().info(name + " was refused: banned (" + bans.getReason(name) + ")");
      return null;
    }
    Player p = seen.computeIfAbsent(name.toLowerCase(), k -> new Player(this, name));
    if (online.contains(p)) return p;
    online.add(p);
    PlayerJoinEvent e = pluginManager.callEvent(new PlayerJoinEvent(p, p.getName() + " joined the game"));
    if (e.getJoinMessage() != null) broadcastMessage(e.getJoinMessage());
    List<String> names;
    synchronized (this) {
      names = new ArrayList<>(commands.keySet());
    }
    p.setCommandList(pluginManager.callEvent(new PlayerCommandSendEvent(p, names)).getCommands());
    return p;
  }

  /** A player leaves (view closed, quit event and message); last played set. */
  public void quit(Player p) {
    if (!online.contains(p)) return;
    p.closeInventory();
    PlayerQuitEvent e = pluginManager.callEvent(new PlayerQuitEvent(p, p.getName() + " left the game"));
    online.remove(p);
    p.setLastPlayed(System.currentTimeMillis());
    if (e.getQuitMessage() != null) broadcastMessage(e.getQuitMessage());
  }

  /** A player types text: "/..." is a command (preprocess event), else chat. */
  public void chat(Player p, String text) {
    if (text.startsWith("/")) {
      PlayerCommandPreprocessEvent e = pluginManager.callEvent(new PlayerCommandPreprocessEvent(p, text));
      if (!e.isCancelled()) dispatchCommand(p, e.getMessage().substring(1));
      return;
    }
    AsyncPlayerChatEvent e = pluginManager.callEvent(new AsyncPlayerChatEvent(true, p, text));
    if (!e.isCancelled()) broadcastMessage(String.format(e.getFormat(), p.getName(), e.getMessage()));
  }

  /** Drops an item (ItemSpawnEvent; removed if cancelled). */
  public Item dropItem(Location at, ItemStack stack) {
    Item item = new Item(at, stack);
    if (pluginManager.callEvent(new ItemSpawnEvent(item)).isCancelled()) item.remove();
    return item;
  }

  /** Picks an item up (PlayerAttemptPickupItemEvent); true if all of it went into the inventory. */
  public boolean pickUp(Player p, Item item) {
    if (item.isDead()) return false;
    if (pluginManager.callEvent(new PlayerAttemptPickupItemEvent(p, item)).isCancelled() || item.isDead()) return false;
    Map<Integer, ItemStack> left = p.getInventory().addItem(item.getItemStack());
    if (left.isEmpty()) item.remove();
    else item.setItemStack(left.get(0));
    return left.isEmpty();
  }

  /** Selects a hotbar slot (PlayerItemHeldEvent). */
  public PlayerItemHeldEvent hold(Player p, int slot) {
    PlayerInventory inv = p.getInventory();
    PlayerItemHeldEvent e = pluginManager.callEvent(new PlayerItemHeldEvent(p, inv.getHeldItemSlot(), slot));
    if (!e.isCancelled()) inv.setHeldItemSlot(slot);
    return e;
  }

  /** Swaps main and off hand (PlayerSwapHandItemsEvent). */
  public PlayerSwapHandItemsEvent swapHands(Player p) {
    PlayerInventory inv = p.getInventory();
    PlayerSwapHandItemsEvent e = pluginManager.callEvent(new PlayerSwapHandItemsEvent(p, inv.getItemInOffHand(), inv.getItemInMainHand()));
    if (!e.isCancelled()) {
      inv.setItemInMainHand(e.getMainHandItem());
      inv.setItemInOffHand(e.getOffHandItem());
    }
    return e;
  }

  /** Sets a crafting result, fires PrepareItemCraftEvent; returns the inventory. */
  public CraftingInventory craft(Player p, ItemStack result) {
    CraftingInventory inv = new CraftingInventory(p, 10);
    inv.setResult(result);
    pluginManager.callEvent(new PrepareItemCraftEvent(new InventoryView(inv, p)));
    return inv;
  }

  /** Sets a smithing result, fires PrepareSmithingEvent; returns the inventory. */
  public SmithingInventory smith(Player p, ItemStack result) {
    SmithingInventory inv = new SmithingInventory(p);
    inv.setResult(result);
    pluginManager.callEvent(new PrepareSmithingEvent(new InventoryView(inv, p)));
    return inv;
  }

  /** Kills a player: damage event by damager (or null), last damage cause, PlayerDeathEvent. */
  public PlayerDeathEvent kill(Player victim, Entity damager) {
    EntityDamageEvent d = damager == null ? new EntityDamageEvent(victim, EntityDamageEvent.DamageCause.CUSTOM, victim.getHealth())
        : new EntityDamageByEntityEvent(damager, victim, damager instanceof Player ? EntityDamageEvent.DamageCause.ENTITY_ATTACK : EntityDamageEvent.DamageCause.PROJECTILE, victim.getHealth());
    if (pluginManager.callEvent(d).isCancelled()) return null;
    victim.setLastDamageCause(d);
    victim.setHealth(0);
    PlayerDeathEvent e = pluginManager.callEvent(new PlayerDeathEvent(victim, victim.getName() + " died"));
    if (e.getDeathMessage() != null) broadcastMessage(e.getDeathMessage());
    victim.setHealth(victim.getMaxHealth());
    return e;
  }

  /** Clicks a raw slot of the open view: top slots, then player slots 9-35, 0-8 (own view: 5-8 armour, 45 off hand). */
  public InventoryClickEvent click(Player p, int rawSlot, ClickType type) {
    InventoryView v = p.getOpenInventory();
    int n = v.getTopInventory().getSize();
    if (rawSlot < n) return click(p, v.getTopInventory(), rawSlot, rawSlot, type);
    int s = rawSlot - n;
    if (v.getTopInventory().getHolder() == p && n == 5) s = rawSlot == 45 ? 40 : rawSlot < 9 ? 44 - rawSlot : rawSlot < 36 ? rawSlot : rawSlot - 36;
    else s = s < 27 ? s + 9 : s - 27;
    return click(p, p.getInventory(), s, rawSlot, type);
  }

  /** Clicks a slot of an inventory in the open view, e.g. the player's slot 40. */
  public InventoryClickEvent click(Player p, Inventory inv, int slot, ClickType type) { return click(p, inv, slot, -1, type); }

  private InventoryClickEvent click(Player p, Inventory inv, int slot, int raw, ClickType type) {
    InventoryView v = p.getOpenInventory();
    SlotType st = inv == p.getInventory() && (slot < 9 || slot == 40) ? SlotType.QUICKBAR : SlotType.CONTAINER;
    InventoryClickEvent e = pluginManager.callEvent(new InventoryClickEvent(v, inv, slot, raw, st, type));
    if (!e.isCancelled()) {
      ItemStack cursor = v.getCursor();
      v.setCursor(inv.getItem(slot));
      inv.setItem(slot, cursor);
    } else if (echo) System.out.println("[" + p.getName() + "] the click was cancelled: the slot stayed as it was");
    return e;
  }
}
