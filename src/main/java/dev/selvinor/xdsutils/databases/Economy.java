/*
 * Keeps player balances in a SQLite table, following the same pattern as Bounties. init opens the
 * shared connection, reads give 0.0 when there is no row or the query fails, and additions are
 * upserts summed in SQL.
 */
package dev.selvinor.xdsutils.databases;

import java.sql.Connection;
import java.util.UUID;

/**
 * Player balances, kept in economy.db. A player with no row has a balance of 0.
 */
public class Economy {
    private static Connection connection;

    public static void init() {
        connection = Database.open("economy.db", "CREATE TABLE IF NOT EXISTS balances (uuid TEXT PRIMARY KEY, balance REAL NOT NULL)");
    }

    public static void close() {
        Database.close(connection);
    }

    public static double getBalance(UUID uuid) {
        // With no row or on a failed query the result is 0.0, so a new player reads as having
        // $0.0.
        return Database.query(connection, 0.0, rs -> rs.next() ? rs.getDouble(1) : 0.0, "SELECT balance FROM balances WHERE uuid = ?", uuid.toString());
    }

    public static void addBalance(UUID uuid, double amount) {
        // Adding 70 to no row inserts 70; adding 30 afterwards stores 100.
        Database.update(connection, "INSERT INTO balances (uuid, balance) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET balance = balance + excluded.balance", uuid.toString(), amount);
    }

    public static void removeBalance(UUID uuid, double amount) {
        // Removing is adding the negated amount. This method does not compare it with the current
        // balance.
        addBalance(uuid, -amount);
    }
}
