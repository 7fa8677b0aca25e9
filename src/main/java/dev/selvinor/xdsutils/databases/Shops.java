/*
 * Stores shops and their items in two SQLite tables linked by the normalized shop name. shops maps
 * each name to its owner's UUID, and shop_items holds item rows with an auto-assigned id. Every
 * public method passes the name through key first, so 'My Stall' and 'my_stall' reach the same
 * rows. Item ids run across all shops, and each item statement also matches the shop, so an id
 * given with the wrong shop changes nothing.
 */
package dev.selvinor.xdsutils.databases;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Player shops and the items they sell, kept in shops.db. Shop names are stored in the form that
 * Shop looks them up by: every character outside [a-zA-Z0-9_] made '_', lower-cased.
 */
public class Shops {
    private static Connection connection;

    public static void init() {
        // Both tables are created in one open, in order.
        connection = Database.open("shops.db",
                "CREATE TABLE IF NOT EXISTS shops (name TEXT PRIMARY KEY, owner TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS shop_items (id INTEGER PRIMARY KEY AUTOINCREMENT, shop TEXT NOT NULL, item TEXT NOT NULL, amount INTEGER NOT NULL, price REAL NOT NULL)");
    }

    public static void close() {
        Database.close(connection);
    }

    private static String key(String name) {
        // Characters are replaced before lower-casing; 'Bob's Shop!' becomes 'bob_s_shop_'.
        return name.replaceAll("[^a-zA-Z0-9_]", "_").toLowerCase();
    }

    /**
     * Creating a name that exists keeps its owner.
     */
    public static void createShop(String name, UUID owner) {
        // INSERT OR IGNORE skips the insert when the primary key already exists, so a second
        // create with another owner changes nothing.
        Database.update(connection, "INSERT OR IGNORE INTO shops (name, owner) VALUES (?, ?)", key(name), owner.toString());
    }

    public static void deleteShop(String name) {
        // The items are deleted first, then the shop row. These are two separate statements, not
        // one transaction.
        Database.update(connection, "DELETE FROM shop_items WHERE shop = ?", key(name));
        Database.update(connection, "DELETE FROM shops WHERE name = ?", key(name));
    }

    public static Map<String, UUID> getAllShops() {
        // Names come back in their stored, normalized form, sorted by it. A shop created as
        // 'Stall' is listed as 'stall'.
        return Database.query(connection, new LinkedHashMap<>(), rs -> {
            Map<String, UUID> shops = new LinkedHashMap<>();
            while (rs.next()) shops.put(rs.getString(1), UUID.fromString(rs.getString(2)));
            return shops;
        }, "SELECT name, owner FROM shops ORDER BY name");
    }

    public static UUID getShopOwnerUUID(String name) {
        // Gives null both for an unknown shop and when the query fails.
        return Database.query(connection, null, rs -> rs.next() ? UUID.fromString(rs.getString(1)) : null, "SELECT owner FROM shops WHERE name = ?", key(name));
    }

    /**
     * The shop's items keyed by their id, in id order.
     */
    public static Map<Integer, ShopItem> getShopItems(String name) {
        return Database.query(connection, new LinkedHashMap<>(), rs -> {
            Map<Integer, ShopItem> items = new LinkedHashMap<>();
            while (rs.next()) items.put(rs.getInt(1), new ShopItem(rs.getString(2), rs.getInt(3), rs.getDouble(4)));
            return items;
        }, "SELECT id, item, amount, price FROM shop_items WHERE shop = ? ORDER BY id", key(name));
    }

    public static void addItem(String name, String itemName, int amount, double price) {
        // The id comes from AUTOINCREMENT, so adding the same item twice makes two separate rows.
        Database.update(connection, "INSERT INTO shop_items (shop, item, amount, price) VALUES (?, ?, ?, ?)", key(name), itemName, amount, price);
    }

    public static void deleteItem(String name, int id) {
        Database.update(connection, "DELETE FROM shop_items WHERE shop = ? AND id = ?", key(name), id);
    }

    /**
     * Takes one from the item's stack; an item that reaches 0 is gone.
     */
    public static void removeOneFromStack(String name, int id) {
        // The amount is first decremented, then the row is deleted if it is at or below 0. An
        // amount of 1 becomes 0 and the row goes; an amount of 3 becomes 2 and stays.
        Database.update(connection, "UPDATE shop_items SET amount = amount - 1 WHERE shop = ? AND id = ?", key(name), id);
        Database.update(connection, "DELETE FROM shop_items WHERE shop = ? AND id = ? AND amount <= 0", key(name), id);
    }

    public static void setItemPrice(String name, int id, double price) {
        // Values are bound in placeholder order, so price comes before the shop key and the id.
        Database.update(connection, "UPDATE shop_items SET price = ? WHERE shop = ? AND id = ?", price, key(name), id);
    }

    public record ShopItem(String itemName, int amount, double price) {
    }
}
