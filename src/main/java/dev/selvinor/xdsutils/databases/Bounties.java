/*
 * Stores one bounty per player in a SQLite table. Every method uses the static connection, so init
 * must run before any other call. Reads fall back to 0.0, and writes are upserts, so callers never
 * create rows themselves.
 */
package dev.selvinor.xdsutils.databases;

import java.sql.Connection;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Player bounties, kept in bounties.db. A player with no row has a bounty of 0.
 */
public class Bounties {
    private static Connection connection;

    public static void init() {
        connection = Database.open("bounties.db", "CREATE TABLE IF NOT EXISTS bounties (uuid TEXT PRIMARY KEY, bounty REAL NOT NULL)");
    }

    public static double getBounty(UUID uuid) {
        // Gives 0.0 both when the player has no row and when the query fails.
        return Database.query(connection, 0.0, rs -> rs.next() ? rs.getDouble(1) : 0.0, "SELECT bounty FROM bounties WHERE uuid = ?", uuid.toString());
    }

    public static void setBounty(UUID uuid, double amount) {
        // This is an upsert: the first write inserts the row, and later writes overwrite the
        // amount through excluded.bounty.
        Database.update(connection, "INSERT INTO bounties (uuid, bounty) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET bounty = excluded.bounty", uuid.toString(), amount);
    }

    public static void addBounty(UUID uuid, double amount) {
        // The sum is done in SQL rather than by reading and then writing, so adding 50 to 100
        // stores 150. With no row, the amount itself becomes the bounty.
        Database.update(connection, "INSERT INTO bounties (uuid, bounty) VALUES (?, ?) ON CONFLICT(uuid) DO UPDATE SET bounty = bounty + excluded.bounty", uuid.toString(), amount);
    }

    public static void removeBounty(UUID uuid, double amount) {
        // Subtracting is adding the negated amount, so removing 30 from 120 leaves 90. The result
        // is not clamped: removing 30 from 20 stores -10, which getLeaderboard then leaves out.
        addBounty(uuid, -amount);
    }

    /**
     * Every bounty above 0, highest first.
     */
    public static List<Map.Entry<UUID, Double>> getLeaderboard() {
        return Database.query(connection, new ArrayList<>(), rs -> {
            List<Map.Entry<UUID, Double>> leaderboard = new ArrayList<>();
            while (rs.next()) leaderboard.add(new AbstractMap.SimpleEntry<>(UUID.fromString(rs.getString(1)), rs.getDouble(2)));
            return leaderboard;
        }, "SELECT uuid, bounty FROM bounties WHERE bounty > 0 ORDER BY bounty DESC");
    }
}
