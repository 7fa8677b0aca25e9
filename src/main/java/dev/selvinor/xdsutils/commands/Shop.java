/*
 * Runs the /shop command, its tab completion, and the click and chat listeners for two kinds of
 * shop: a server shop read from config and player-owned shops stored through Shops. Commands open
 * 54-slot chest views, and the title of each view tells onInventoryClick which handler gets the
 * click: the editor, a player shop or the server shop. Every matched click is cancelled.
 * Player-shop items carry their stack id in lore as "ID: <n>", which the handlers parse back. A
 * price edit takes two steps: a left click in the editor stores a PendingEdit under the player's
 * UUID, and that player's next chat message is read as the price. Views are reopened or refreshed
 * by tasks scheduled on the main thread.
 */
package dev.selvinor.xdsutils.commands;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.databases.Economy;
import dev.selvinor.xdsutils.databases.Shops;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Record holding the plugin instance, which is used only to schedule tasks.
 */
public record Shop(Main plugin) implements CommandExecutor, TabCompleter, Listener {
    // Read and cleared on the async chat thread, filled on the main thread.
    private static final Map<UUID, PendingEdit> pendingEdits = new ConcurrentHashMap<>();
    /**
     * Six rows of nine slots. This value also caps how many stacks a player shop accepts in the
     * editor.
     */
    private static final int SHOP_SIZE = 54;
    /**
     * Time of each player's last accepted buy or sell click, shared by the player-shop and
     * server-shop handlers.
     */
    private static final Map<UUID, Long> lastShopAction = new HashMap<>();
    /**
     * Milliseconds. Only accepted clicks update the timestamp: with accepted clicks at 1000 and
     * 1060, a click at 1030 is ignored because 30 < 50, while 1060 is accepted because 60 ≥ 50.
     */
    private static final long SHOP_ACTION_COOLDOWN = 50;

    /**
     * With admin set, only the admin permission or op passes. Without it, the anyone_create_shops
     * config flag also lets every sender through.
     */
    public static boolean hasPermission(CommandSender sender, boolean admin) {
        if (admin)
            return sender.hasPermission("xdsutils.economy.admin") || sender.isOp();

        return sender.hasPermission("xdsutils.economy.admin") || sender.isOp() || Config.config.getBoolean("anyone_create_shops");
    }

    /**
     * Always returns true. When the permission check fails, it returns without a message.
     */
    private static boolean createShop(Player player, String shopName) {
        if (!hasPermission(player, false))
            return true;

        // A shop window titled "Shop" would take the server shop's clicks.
        if (shopName.equalsIgnoreCase("shop")) {
            player.sendMessage(ChatColor.RED + "That name is the server shop's.");
            return true;
        }

        // The creating player's UUID is stored as the owner.
        Shops.createShop(shopName, player.getUniqueId());
        player.sendMessage(ChatColor.GREEN + "Shop " + shopName + " created!");
        Log.info(player.getName() + " created shop " + shopName);

        return true;
    }

    /**
     * Shop keys are stored lowercased, so both lookups lowercase the name. Only the owner or an
     * admin gets past the second check.
     */
    private static boolean deleteShop(Player player, String shopName) {
        if (!hasPermission(player, false))
            return true;

        Map<String, UUID> allShops = Shops.getAllShops();
        if (!allShops.containsKey(shopName.toLowerCase())) {
            player.sendMessage(ChatColor.RED + "That shop does not exist.");
            return false;
        }

        if (!allShops.get(shopName.toLowerCase()).equals(player.getUniqueId()) && !hasPermission(player, true)) {
            player.sendMessage(ChatColor.RED + "You do not own this shop!");
            return false;
        }

        // Each stored stack comes back as a plain item of its material and amount. Stacks whose
        // material name no longer matches are skipped and not returned.
        Map<Integer, Shops.ShopItem> items = Shops.getShopItems(shopName);
        for (Shops.ShopItem stack : items.values()) {
            Material mat = Material.matchMaterial(stack.itemName());
            if (mat == null) continue;

            giveOrDrop(player, new ItemStack(mat, stack.amount()));
        }

        // The shop is removed only after its items have been handed back.
        Shops.deleteShop(shopName);
        player.sendMessage(ChatColor.YELLOW + "Shop " + shopName + " has been deleted and all items returned.");
        Log.info(player.getName() + " deleted shop " + shopName);

        return true;
    }

    /**
     * Each element of shop_items maps a material key to a data map with optional amount, cost and
     * slot. Entries land at their configured slot, so a later entry with the same slot overwrites
     * an earlier one.
     */
    private static void openServerShop(Player player) {
        Inventory inv = Bukkit.createInventory(null, SHOP_SIZE, ChatColor.GREEN + "Shop");
        List<Map<?, ?>> shopItems = Config.config.getMapList("shop_items");

        for (Map<?, ?> map : shopItems)
            for (Object key : map.keySet()) {
                // An optional "minecraft:" prefix is dropped before matching, e.g.
                // "minecraft:diamond" becomes "diamond".
                Material mat = Material.matchMaterial(key.toString().replace("minecraft:", ""));
                if (mat == null) continue;

                Map<String, Object> data = (Map<String, Object>) map.get(key);
                // Amount defaults to 1 and cost to 0. The casts expect whole-number values.
                int amount = (int) data.getOrDefault("amount", 1);
                int cost = (int) data.getOrDefault("cost", 0);

                // Slot may be a number or a numeric string. A missing or unparseable slot leaves
                // -1.
                Object slotObj = data.get("slot");
                int slot = -1;
                if (slotObj instanceof Number) {
                    slot = ((Number) slotObj).intValue();
                } else if (slotObj instanceof String) {
                    try {
                        slot = Integer.parseInt((String) slotObj);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Entries outside 0 to 53, including those without a valid slot, are never
                // displayed.
                if (slot < 0 || slot >= SHOP_SIZE) continue;

                ItemStack item = createItemStack(mat, amount,
                        ChatColor.GRAY + formatMaterialName(mat.name()),
                        Arrays.asList(
                                ChatColor.DARK_GRAY + "====================",
                                ChatColor.YELLOW + "Cost: " + ChatColor.GOLD + "$" + cost,
                                ChatColor.DARK_GRAY + "====================",
                                ChatColor.GREEN + "[LEFT CLICK] Buy",
                                ChatColor.RED + "[RIGHT CLICK] Sell",
                                ChatColor.DARK_GRAY + "===================="
                        ));

                inv.setItem(slot, item);
            }

        player.openInventory(inv);
    }

    /**
     * Items are laid out in consecutive slots from 0 in map iteration order, not at their stack
     * id. The id goes into the lore so the click handler can find the stack.
     */
    private static void openPlayerShop(Player player, String shopName) {
        Map<Integer, Shops.ShopItem> items = Shops.getShopItems(shopName);
        if (items.isEmpty()) {
            player.sendMessage(ChatColor.RED + "That shop has no items for sale.");
            return;
        }

        // The click handler strips the colour from this title and compares it with the shop keys
        // after normalising it.
        Inventory inv = Bukkit.createInventory(null, SHOP_SIZE, ChatColor.GREEN + shopName);
        int slot = 0;
        for (Map.Entry<Integer, Shops.ShopItem> entry : items.entrySet()) {
            if (slot >= SHOP_SIZE) break;
            Shops.ShopItem stack = entry.getValue();
            Material mat = Material.matchMaterial(stack.itemName());
            // An unknown material is skipped and does not use up a slot.
            if (mat == null) continue;

            ItemStack item = createItemStack(mat, stack.amount(),
                    ChatColor.GRAY + formatMaterialName(mat.name()),
                    Arrays.asList(
                            ChatColor.DARK_GRAY + "====================",
                            ChatColor.YELLOW + "Cost: " + ChatColor.GOLD + "$" + stack.price(),
                            ChatColor.GRAY + "ID: " + entry.getKey(),
                            ChatColor.DARK_GRAY + "====================",
                            ChatColor.GREEN + "[LEFT CLICK] Buy 1",
                            ChatColor.DARK_GRAY + "===================="
                    ));

            inv.setItem(slot++, item);
        }

        player.openInventory(inv);
    }

    /**
     * Same existence and ownership checks as deleteShop. It is also the entry point used to reopen
     * the editor after each change.
     */
    private static boolean editShop(Player player, String shopName) {
        if (!hasPermission(player, false))
            return true;

        Map<String, UUID> allShops = Shops.getAllShops();
        if (!allShops.containsKey(shopName.toLowerCase())) {
            player.sendMessage(ChatColor.RED + "That shop does not exist.");
            return false;
        }

        if (!allShops.get(shopName.toLowerCase()).equals(player.getUniqueId()) && !hasPermission(player, true)) {
            player.sendMessage(ChatColor.RED + "You do not own this shop!");
            return false;
        }

        openShopEditor(player, shopName);

        return true;
    }

    /**
     * The "Editing: " prefix in the title is what onInventoryClick detects to route clicks here.
     */
    private static void openShopEditor(Player player, String shopName) {
        Inventory inv = Bukkit.createInventory(null, SHOP_SIZE, ChatColor.BLUE + "Editing: " + shopName);
        Map<Integer, Shops.ShopItem> items = Shops.getShopItems(shopName);

        int slot = 0;
        for (Map.Entry<Integer, Shops.ShopItem> entry : items.entrySet()) {
            if (slot >= SHOP_SIZE) break;
            Shops.ShopItem stack = entry.getValue();
            Material mat = Material.matchMaterial(stack.itemName());
            if (mat == null) continue;

            ItemStack item = createItemStack(mat, stack.amount(),
                    ChatColor.GRAY + formatMaterialName(mat.name()),
                    Arrays.asList(
                            ChatColor.DARK_GRAY + "===========================",
                            ChatColor.YELLOW + "Cost: " + ChatColor.GOLD + "$" + stack.price(),
                            ChatColor.GRAY + "ID: " + entry.getKey(),
                            ChatColor.DARK_GRAY + "===========================",
                            ChatColor.GREEN + "[LEFT CLICK] Change Price",
                            ChatColor.RED + "[RIGHT CLICK] Remove Item",
                            ChatColor.DARK_GRAY + "==========================="
                    ));

            inv.setItem(slot++, item);
        }

        player.openInventory(inv);
    }

    private static ItemStack createItemStack(Material mat, int amount, String displayName, List<String> lore) {
        ItemStack item = new ItemStack(mat, amount);
        ItemMeta meta = item.getItemMeta();

        // Meta can be null for some materials. The item is then returned without a name or lore.
        if (meta != null) {
            meta.setDisplayName(displayName);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Gives the item to the player; what doesn't fit in the inventory is dropped at their feet.
     */
    private static void giveOrDrop(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit, and each one is dropped.
        player.getInventory().addItem(item).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }

    /**
     * Keeps the first character of each underscore-separated part and lowercases the rest, e.g.
     * "DIAMOND_SWORD" becomes "Diamond Sword".
     */
    private static String formatMaterialName(String name) {
        String[] parts = name.split("_");
        StringBuilder formatted = new StringBuilder();
        for (String part : parts) {
            formatted.append(part.charAt(0)).append(part.substring(1).toLowerCase()).append(" ");
        }
        return formatted.toString().trim();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // When the shop is disabled, the command does nothing and prints nothing.
        if (!Config.config.getBoolean("enable_shop")) return true;

        if (sender instanceof Player player) {
            if (args.length == 0) {
                openServerShop(player);
                Log.info("Viewing server shop for " + player.getName());
                return true;
            }

            // One argument is enough only for view: "/shop create" prints usage, while "/shop
            // view" opens the server shop.
            if (args.length < 2 && !args[0].equalsIgnoreCase("view")) {
                player.sendMessage(ChatColor.RED + "Usage: /shop <create|edit|delete|view> [name]");
                return true;
            }

            // The helpers' return values are ignored. The method always returns true, so Bukkit
            // never prints its own usage text.
            switch (args[0].toLowerCase()) {
                case "create" -> createShop(player, args[1]);
                case "edit" -> editShop(player, args[1]);
                case "delete" -> deleteShop(player, args[1]);
                case "view" -> {
                    if (args.length == 1) openServerShop(player);
                    else openPlayerShop(player, args[1]);
                }
                default -> player.sendMessage(ChatColor.RED + "Unknown subcommand.");
            }
            return true;
        }

        sender.sendMessage(ChatColor.RED + "Only players can use this command.");
        return true;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack clicked = event.getCurrentItem();
        // Clicks on empty slots are not cancelled or handled.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        String title = ChatColor.stripColor(event.getView().getTitle()).trim();
        // Every character outside letters, digits and underscore becomes an underscore, then the
        // result is lowercased, e.g. "My Shop!" becomes "my_shop_".
        String safeTitle = title.replaceAll("[^a-zA-Z0-9_]", "_").toLowerCase();

        // The editor is checked first, so an editor title is never treated as a shop name.
        if (title.startsWith("Editing: ")) {
            event.setCancelled(true);
            // The shop name is taken from the title as displayed, not normalised.
            String shopName = title.replace("Editing: ", "");
            handleShopEditorClick(player, clicked, shopName, event);
            return;
        }

        Map<String, UUID> shops = Shops.getAllShops();

        if (shops.containsKey(safeTitle)) {
            event.setCancelled(true);
            handlePlayerShopClick(player, clicked, safeTitle, event);
            return;
        }

        // The server shop is tried last, after any player shop whose normalised name matches.
        if (title.equalsIgnoreCase("Shop")) {
            event.setCancelled(true);
            handleServerShopClick(player, clicked, event);
        }
    }

    /**
     * Permission and ownership are checked again here, because the window title alone decides
     * which shop gets edited.
     */
    private void handleShopEditorClick(Player player, ItemStack clicked, String shopName, InventoryClickEvent event) {
        if (!hasPermission(player, false))
            return;

        UUID shopOwner = Shops.getAllShops().get(shopName.toLowerCase());
        if (shopOwner == null || (!shopOwner.equals(player.getUniqueId()) && !hasPermission(player, true)))
            return;

        Map<Integer, Shops.ShopItem> items = Shops.getShopItems(shopName);

        // A click in the player's own inventory adds that whole stack to the shop at a starting
        // price of 10.0 and removes it from the player. The editor is then reopened on the next
        // tick.
        if (event.getClickedInventory() == player.getInventory()) {
            if (items.size() >= SHOP_SIZE) {
                player.sendMessage(ChatColor.RED + "Your shop is full!");
                return;
            }
            Shops.addItem(shopName, clicked.getType().name(), clicked.getAmount(), 10.0);
            player.getInventory().removeItem(clicked);
            Bukkit.getScheduler().runTask(plugin, () -> editShop(player, shopName));
            return;
        }

        ItemMeta meta = clicked.getItemMeta();
        if (meta == null || meta.getLore() == null) return;

        // The stack id is stored in the item's lore as "ID: <n>"
        int stackId = meta.getLore().stream()
                .filter(line -> ChatColor.stripColor(line).startsWith("ID: "))
                .mapToInt(line -> Integer.parseInt(ChatColor.stripColor(line)
                        .replace("ID: ", "").trim()))
                .findFirst()
                .orElse(-1);

        // -1 means the lore had no ID line, so the click is ignored.
        if (stackId == -1) return;

        // A left click closes the view and waits for a price in chat, which onChat consumes. A
        // right click deletes the stack and gives back the material and amount shown on the
        // display item.
        if (event.isLeftClick()) {
            player.closeInventory();
            player.sendMessage(ChatColor.AQUA + "Type new price for " + formatMaterialName(clicked.getType().name()) + " in chat:");
            pendingEdits.put(player.getUniqueId(), new PendingEdit(shopName, stackId));
        } else if (event.isRightClick()) {
            Shops.deleteItem(shopName, stackId);

            giveOrDrop(player, new ItemStack(clicked.getType(), clicked.getAmount()));
            Bukkit.getScheduler().runTask(plugin, () -> editShop(player, shopName));
        }
    }

    private void handlePlayerShopClick(Player player, ItemStack clicked, String shopName, InventoryClickEvent event) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        // Clicks within the cooldown of the last accepted click return silently.
        if (lastShopAction.containsKey(uuid) && now - lastShopAction.get(uuid) < SHOP_ACTION_COOLDOWN) return;
        lastShopAction.put(uuid, now);

        double balance = Economy.getBalance(player.getUniqueId());
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null || meta.getLore() == null) return;

        // The stack id is stored in the item's lore as "ID: <n>"
        int stackId = meta.getLore().stream()
                .filter(line -> ChatColor.stripColor(line).startsWith("ID: "))
                .mapToInt(line -> Integer.parseInt(ChatColor.stripColor(line)
                        .replace("ID: ", "").trim()))
                .findFirst()
                .orElse(-1);

        if (stackId == -1) return;

        // The stack is looked up by the id read from the lore, not by slot, because display slots
        // are assigned in order.
        Shops.ShopItem shopItem = Shops.getShopItems(shopName).get(stackId);
        if (shopItem == null) return;

        // Price is per single item. This check runs before the button is known.
        if (balance < shopItem.price()) {
            player.sendMessage(ChatColor.RED + "You don't have enough money!");
            return;
        }

        // Only a left click buys. Any other click stops after the checks above.
        if (event.isLeftClick()) {
            // An empty slot is required, even if the item could stack onto an existing one.
            if (!hasInventorySpace(player)) {
                player.sendMessage(ChatColor.RED + "Your inventory is full!");
                return;
            }

            ItemStack buyItem = new ItemStack(Objects.requireNonNull(Material.matchMaterial(shopItem.itemName())), 1);
            player.getInventory().addItem(buyItem);

            // Stock drops by one first, then the buyer is charged the price.
            Shops.removeOneFromStack(shopName, stackId);
            Economy.removeBalance(player.getUniqueId(), shopItem.price());
            player.sendMessage(ChatColor.GREEN + "Bought 1x " + formatMaterialName(shopItem.itemName()) +
                    " for $" + shopItem.price());
            Log.info(player.getName() + " bought 1x " + formatMaterialName(shopItem.itemName()) + " from shop " + shopName);

            // The owner is credited the full price and is messaged only if online.
            UUID owner = Shops.getShopOwnerUUID(shopName);
            if (owner != null) {
                Economy.addBalance(owner, shopItem.price());
                Player ownerPlayer = Bukkit.getPlayer(owner);
                if (ownerPlayer != null)
                    ownerPlayer.sendMessage(ChatColor.GREEN + player.getName() + " has bought 1x " +
                            formatMaterialName(shopItem.itemName()) + " for $" + shopItem.price());
            }

            // On the next tick the clicked slot shows the new amount or is cleared. For example, a
            // stack of 3 shows 2 after a purchase; buying the last one empties the slot.
            Bukkit.getScheduler().runTask(plugin, () -> {
                Shops.ShopItem updated = Shops.getShopItems(shopName).get(stackId);
                if (updated != null && updated.amount() > 0) {
                    ItemStack newDisplayItem = new ItemStack(clicked.getType(), updated.amount());
                    newDisplayItem.setItemMeta(clicked.getItemMeta());
                    event.getInventory().setItem(event.getSlot(), newDisplayItem);
                } else event.getInventory().setItem(event.getSlot(), null);
                player.updateInventory();
            });
        }
    }

    /**
     * Matches the clicked material against the config entries. The first match handles the click,
     * then the method returns.
     */
    private void handleServerShopClick(Player player, ItemStack clicked, InventoryClickEvent event) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        if (lastShopAction.containsKey(uuid) && now - lastShopAction.get(uuid) < SHOP_ACTION_COOLDOWN) return;
        lastShopAction.put(uuid, now);

        double balance = Economy.getBalance(player.getUniqueId());
        List<Map<?, ?>> shopItems = Config.config.getMapList("shop_items");

        for (Map<?, ?> map : shopItems)
            for (Object key : map.keySet()) {
                Material mat = Material.matchMaterial(key.toString().replace("minecraft:", ""));
                if (mat == null || mat != clicked.getType()) continue;

                Map<String, Object> data = (Map<String, Object>) map.get(key);
                // Cost covers the whole configured amount, and the same cost is used for both
                // buying and selling.
                int cost = (int) data.getOrDefault("cost", 0);
                int amount = (int) data.getOrDefault("amount", 1);

                if (event.isLeftClick()) {
                    // Buying needs an empty inventory slot.
                    if (!hasInventorySpace(player)) {
                        player.sendMessage(ChatColor.RED + "Your inventory is full!");
                        return;
                    }
                    // For example, with a balance of 50 and a cost of 64 the purchase is refused.
                    if (balance >= cost) {
                        player.getInventory().addItem(new ItemStack(mat, amount));
                        Economy.removeBalance(player.getUniqueId(), cost);
                        player.sendMessage(ChatColor.GREEN + "Bought " + amount + " " + formatMaterialName(mat.name()) + " for $" + cost);
                        Log.info("Player " + player.getName() + " bought " + amount + "x " + mat.name() + " for $" + cost);
                    } else
                        player.sendMessage(ChatColor.RED + "You don't have enough money!");
                } else if (event.isRightClick()) {
                    // Selling needs at least the configured amount. With amount 16 and cost 8, a
                    // player holding 20 loses 16 and gains 8.
                    if (!player.getInventory().containsAtLeast(new ItemStack(mat), amount)) {
                        player.sendMessage(ChatColor.RED + "You don't have enough of that item!");
                        return;
                    }
                    player.getInventory().removeItem(new ItemStack(clicked.getType(), amount));
                    Economy.addBalance(player.getUniqueId(), cost);
                    player.sendMessage(ChatColor.GREEN + "Sold " + amount + " " + formatMaterialName(mat.name()) + " for $" + cost);

                    // Only a sale reopens the shop, on the next tick.
                    Bukkit.getScheduler().runTask(this.plugin, () -> openServerShop(player));
                    Log.info("Player " + player.getName() + " sold " + amount + "x " + mat.name() + " for $" + cost);
                }
                return;
            }
    }

    private boolean hasInventorySpace(Player player) {
        // firstEmpty returns -1 when no slot is empty.
        return player.getInventory().firstEmpty() != -1;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Removing the entry makes each edit single-use. The next message is consumed even if it
        // is not a valid price.
        PendingEdit edit = pendingEdits.remove(player.getUniqueId());
        if (edit == null) return;

        // Cancelling keeps the typed price out of public chat.
        event.setCancelled(true);

        try {
            double price = Double.parseDouble(event.getMessage());
            // Negative, NaN and infinite values go through the same rejection path: "12.5" is
            // accepted, while "-3" and "abc" are rejected. Zero is accepted.
            if (price < 0 || !Double.isFinite(price)) throw new NumberFormatException();
            Shops.setItemPrice(edit.shopName, edit.stackId, price);
            player.sendMessage(ChatColor.GREEN + "Set price to $" + price);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid price. Must be positive number.");
        }

        // This event runs off the main thread, so the editor is reopened through the scheduler,
        // whether or not the price was valid.
        Bukkit.getScheduler().runTask(plugin, () -> editShop(player, edit.shopName));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        // Returning null lets Bukkit fall back to its default completion.
        if (!command.getName().equalsIgnoreCase("shop") || !Config.config.getBoolean("enable_shop"))
            return null;

        List<String> completions = new ArrayList<>();

        // The subcommands for the first argument are not filtered by what has been typed so far.
        // Create, edit and delete appear only when hasPermission passes, and view always appears.
        if (args.length == 1) {
            if (Shop.hasPermission(sender, false))
                completions.addAll(Arrays.asList("create", "edit", "delete"));

            completions.add("view");
            return completions;
        }

        // The second argument is completed only for players, matching shop names by prefix.
        if (args.length == 2 && sender instanceof Player player) {
            Map<String, UUID> allShops = Shops.getAllShops();
            String partial = args[1].toLowerCase();

            for (Map.Entry<String, UUID> entry : allShops.entrySet()) {
                String shopName = entry.getKey();
                UUID owner = entry.getValue();

                if (args[0].equalsIgnoreCase("edit") || args[0].equalsIgnoreCase("delete")) {
                    // Edit and delete list the player's own shops, or every shop for an op.
                    if (owner.equals(player.getUniqueId()) || player.isOp())
                        if (shopName.toLowerCase().startsWith(partial))
                            completions.add(shopName);

                    continue;
                }

                // View lists every shop whose name starts with the typed text.
                if (args[0].equalsIgnoreCase("view") && shopName.toLowerCase().startsWith(partial))
                    completions.add(shopName);
            }
        }

        return completions;
    }

    /**
     * The price edit waiting on a player's next chat message: the shop name as shown in the editor
     * title, and the stack id from the lore.
     */
    private static class PendingEdit {
        String shopName;
        int stackId;

        PendingEdit(String shopName, int stackId) {
            this.shopName = shopName;
            this.stackId = stackId;
        }
    }
}
