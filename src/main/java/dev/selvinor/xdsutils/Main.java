/*
 * Plugin entry point that wires the rest of the plugin together and holds static state read
 * through this class: muted players, disabled items and commands, the chat switch and the backup
 * manager. `onEnable` creates the backup manager, loads `Config`, opens the databases, and
 * optionally starts the web server and the backups. It then registers the commands and listeners,
 * loads the disabled-item list, and starts two synchronous repeating tasks: one strips disabled
 * items from inventories, the other kicks idle players. `onDisable` stops the web server and the
 * backup timer, closes the economy and shop databases, and cancels every task of this plugin.
 */
package dev.selvinor.xdsutils;

import dev.selvinor.xdsutils.commands.Balance;
import dev.selvinor.xdsutils.commands.Bounty;
import dev.selvinor.xdsutils.commands.Heal;
import dev.selvinor.xdsutils.commands.Inv;
import dev.selvinor.xdsutils.commands.Mute;
import dev.selvinor.xdsutils.commands.Shop;
import dev.selvinor.xdsutils.commands.XDsUtils;
import dev.selvinor.xdsutils.databases.Bounties;
import dev.selvinor.xdsutils.databases.Economy;
import dev.selvinor.xdsutils.databases.Shops;
import dev.selvinor.xdsutils.listeners.CommandListener;
import dev.selvinor.xdsutils.listeners.ContainerOpenListener;
import dev.selvinor.xdsutils.listeners.FirstJoinListener;
import dev.selvinor.xdsutils.listeners.InventoryOffHandClickListener;
import dev.selvinor.xdsutils.listeners.ItemHoldListener;
import dev.selvinor.xdsutils.listeners.ItemPickupListener;
import dev.selvinor.xdsutils.listeners.ItemSpawnListener;
import dev.selvinor.xdsutils.listeners.OffHandSwapListener;
import dev.selvinor.xdsutils.listeners.PlayerChatListener;
import dev.selvinor.xdsutils.listeners.PlayerCommandSendListener;
import dev.selvinor.xdsutils.listeners.PlayerDeathListener;
import dev.selvinor.xdsutils.listeners.PlayerJoinListener;
import dev.selvinor.xdsutils.listeners.PlayerMoveListener;
import dev.selvinor.xdsutils.listeners.PlayerQuitListener;
import dev.selvinor.xdsutils.listeners.PrepareCraftListener;
import dev.selvinor.xdsutils.listeners.PrepareSmithingListener;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;
import org.bstats.bukkit.Metrics;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin implements Listener {
    public static final Set<String> mutedPlayers = new HashSet<>();
    public static Backup backupManager;
    public static Set<String> disabledItems = new HashSet<>();
    public static List<String> disabledCommands;
    public static boolean chatDisabled = false;
    private static Main instance;

    /**
     * The first time a player is seen here, their time and location are recorded instead of being
     * checked, so nobody is kicked on that pass. Because this runs every 20000 ticks (1000 s at 20
     * ticks per second) and the threshold is 60000 ms, a player idle since just after one check is
     * kicked at the next, up to about 1000 s later.
     */
    private static void inactivityCheck() {
        long currentTime = System.currentTimeMillis();
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            if (!PlayerMoveListener.lastMoveTime.containsKey(uuid)) {
                PlayerMoveListener.lastMoveTime.put(uuid, currentTime);
                PlayerMoveListener.lastLocation.put(uuid, player.getLocation());
                continue;
            }

            long lastMove = PlayerMoveListener.lastMoveTime.get(uuid);
            if (currentTime - lastMove >= 60000) {
                player.kickPlayer(ChatColor.RED + "You have been kicked due to inactivity!");
                // Clearing both entries makes a rejoining player start fresh through the seeding
                // branch above.
                PlayerMoveListener.lastMoveTime.remove(uuid);
                PlayerMoveListener.lastLocation.remove(uuid);
            }
        }
    }

    /**
     * Active only when `disable_method` is 2 and runs every 20 ticks. The id is built from the
     * material name, so `DIAMOND_SWORD` becomes `minecraft:diamond_sword`, and the inventory is
     * written back once per player, only if a slot was cleared.
     */
    private static void deleteDisabledItemsChecker() {
        if (Config.config.getInt("disable_method") == 2) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.hasPermission("xdsutils.disabled.items.bypass")) continue;

                ItemStack[] contents = player.getInventory().getContents();
                boolean updated = false;

                for (int i = 0; i < contents.length; i++) {
                    ItemStack item = contents[i];
                    if (item != null) {
                        String namespacedId = "minecraft:" + item.getType().toString().toLowerCase();

                        if (disabledItems.contains(namespacedId)) {
                            contents[i] = null;
                            updated = true;
                        }
                    }
                }

                if (updated) {
                    player.getInventory().setContents(contents);
                    player.sendMessage(ChatColor.RED + "A disabled item has been removed from your inventory!");
                }
            }
        }
    }

    /**
     * An item counts as disabled if its lowercased namespaced key, e.g. `minecraft:tnt`, or its
     * lowercased display name is in the set; items without meta or a display name are checked by
     * key alone.
     */
    public static boolean isItemDisabled(ItemStack item) {
        if (item == null) return false;

        NamespacedKey key = item.getType().getKey();

        if (disabledItems.contains(key.toString().toLowerCase())) {
            return true;
        }

        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            String displayName = meta.getDisplayName().toLowerCase();
            return disabledItems.contains(displayName);
        }

        return false;
    }

    public static Main getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        Log.info("Enabling XD's Utils...");
        instance = this;
        // The backup manager is created before `Config.init`; its constructor reads no
        // configuration, while `reload` below does.
        backupManager = new Backup(this);
        new Metrics(this, 26548);
        // Must precede the database init calls and `backupManager.reload`, which all read
        // `Config.config`.
        Config.init(this);

        Economy.init();
        Shops.init();
        Bounties.init();

        // With no default given, a missing key reads as false, so the web server stays off.
        if (Config.config.getBoolean("enable_web")) {
            WebServer.startAsync();
        }

        backupManager.reload();
        // This check has no default, so a missing `enable_backups` key means false here, even
        // though `reload` defaults it to true.
        if (Config.config.getBoolean("enable_backups")) {
            backupManager.startBackups();
        }

        // Each `getCommand` result must be declared by the plugin, or `requireNonNull` throws and
        // enabling stops at this point; executor and tab completer are separate instances.
        Objects.requireNonNull(getCommand("xdsutils")).setExecutor(new XDsUtils(this));
        Objects.requireNonNull(getCommand("xdsutils")).setTabCompleter(new XDsUtils(this));

        Objects.requireNonNull(getCommand("heal")).setExecutor(new Heal(this));
        Objects.requireNonNull(getCommand("heal")).setTabCompleter(new Heal(this));

        Objects.requireNonNull(getCommand("mute")).setExecutor(new Mute(this));
        Objects.requireNonNull(getCommand("mute")).setTabCompleter(new Mute(this));

        Objects.requireNonNull(getCommand("shop")).setExecutor(new Shop(this));
        Objects.requireNonNull(getCommand("shop")).setTabCompleter(new Shop(this));

        // This registers a third `Shop` instance, separate from the command executor and tab
        // completer above, to receive events.
        getServer().getPluginManager().registerEvents(new Shop(this), this);

        Objects.requireNonNull(getCommand("balance")).setExecutor(new Balance(this));
        Objects.requireNonNull(getCommand("balance")).setTabCompleter(new Balance(this));

        Objects.requireNonNull(getCommand("bounty")).setExecutor(new Bounty(this));
        Objects.requireNonNull(getCommand("bounty")).setTabCompleter(new Bounty(this));

        Objects.requireNonNull(getCommand("inventory")).setExecutor(new Inv(this));
        getServer().getPluginManager().registerEvents(new Inv(this), this);

        // Entries are lowercased to match the lowercased keys and display names compared in
        // `isItemDisabled` and the inventory checker.
        List<String> list = Config.config.getStringList("disabled_items");
        disabledItems.clear();
        for (String s : list) {
            disabledItems.add(s.toLowerCase());
        }

        getServer().getPluginManager().registerEvents(new PlayerJoinListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerQuitListener(), this);
        getServer().getPluginManager().registerEvents(new FirstJoinListener(), this);

        getServer().getPluginManager().registerEvents(new PrepareSmithingListener(), this);
        getServer().getPluginManager().registerEvents(new PrepareCraftListener(), this);

        getServer().getPluginManager().registerEvents(new ItemPickupListener(), this);
        getServer().getPluginManager().registerEvents(new ItemSpawnListener(), this);
        getServer().getPluginManager().registerEvents(new ContainerOpenListener(), this);

        getServer().getPluginManager().registerEvents(new ItemHoldListener(), this);

        getServer().getPluginManager().registerEvents(new CommandListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerCommandSendListener(), this);

        getServer().getPluginManager().registerEvents(new PlayerChatListener(), this);

        getServer().getPluginManager().registerEvents(new OffHandSwapListener(), this);
        getServer().getPluginManager().registerEvents(new InventoryOffHandClickListener(), this);

        getServer().getPluginManager().registerEvents(new PlayerDeathListener(), this);

        getServer().getPluginManager().registerEvents(new PlayerMoveListener(), this);

        // Both tasks run on the main thread: the item checker every 20 ticks and the inactivity
        // check every 20000 ticks.
        Bukkit.getScheduler().runTaskTimer(this, Main::deleteDisabledItemsChecker, 0L, 20L);
        Bukkit.getScheduler().runTaskTimer(this, Main::inactivityCheck, 0L, 20000L);
        Log.info("Enabled XD's Utils!");
    }

    @Override
    public void onDisable() {
        Log.info("Disabling XD's Utils...");
        // `WebServer.instance` is checked for null first, to cover the case where `enable_web` was
        // off and the server was never started.
        if (WebServer.instance != null) WebServer.instance.stopServer();
        backupManager.stopBackups();
        Economy.close();
        Shops.close();
        // Cancels the two repeating tasks above along with any remaining tasks of this plugin.
        Bukkit.getScheduler().cancelTasks(this);
        Log.info("Disabled XD's Utils!");
    }
}
