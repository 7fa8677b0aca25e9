/*
 * Wraps JDBC for the store classes. open creates or opens a SQLite file in the plugin's data
 * folder and runs the given schema statements. update and query bind positional values, run one
 * statement and close it. SQLExceptions are logged instead of thrown: update then does nothing,
 * and query returns the caller's fallback.
 */
package dev.selvinor.xdsutils.databases;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Log;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The SQLite plumbing shared by the databases: one file in the plugin's data folder each, and
 * statements that take their values as parameters.
 */
final class Database {
    /**
     * Works like a Function that may throw SQLException, so the store lambdas can call ResultSet
     * methods directly and query catches the error.
     */
    interface RowReader<T> {
        T read(ResultSet resultSet) throws SQLException;
    }

    private Database() {
    }

    static Connection open(String fileName, String... schema) {
        try {
            // The folder comes from Main.getInstance, so the plugin instance must exist before any
            // store's init runs.
            Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(Main.getInstance().getDataFolder(), fileName));
            try (Statement statement = connection.createStatement()) {
                // Schema strings run in the given order on one Statement. The stores pass CREATE
                // TABLE IF NOT EXISTS statements, which leave existing tables and their rows
                // alone.
                for (String sql : schema) statement.execute(sql);
            }
            return connection;
        } catch (SQLException e) {
            Log.error("Failed to open database " + fileName + ": " + e.getMessage());
            // On failure the store's connection field is set to null.
            return null;
        }
    }

    static void close(Connection connection) {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            Log.error("Failed to close database: " + e.getMessage());
        }
    }

    static void update(Connection connection, String sql, Object... values) {
        try (PreparedStatement statement = prepare(connection, sql, values)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            Log.error("Database update failed: " + e.getMessage());
        }
    }

    /**
     * Runs a query and hands its result set to the reader, or gives the fallback when it fails.
     */
    static <T> T query(Connection connection, T fallback, RowReader<T> reader, String sql, Object... values) {
        // try-with-resources closes the result set and the statement as soon as the reader
        // returns. The reader must therefore copy rows into its own objects rather than hand the
        // ResultSet back.
        try (PreparedStatement statement = prepare(connection, sql, values); ResultSet resultSet = statement.executeQuery()) {
            return reader.read(resultSet);
        } catch (SQLException e) {
            Log.error("Database query failed: " + e.getMessage());
            return fallback;
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... values) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters are 1-based, so values[0] binds to the first '?'. The values must be in
        // the same order as the placeholders in the SQL.
        for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
        return statement;
    }
}
