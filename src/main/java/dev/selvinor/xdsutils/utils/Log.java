/*
 * Wraps the server's Bukkit logger and tags every message with the plugin name at info, warning or
 * severe level.
 */
package dev.selvinor.xdsutils.utils;

import java.util.logging.Logger;

import org.bukkit.Bukkit;

public class Log {
    /**
     * Fetched once when the class loads and shared by all three methods.
     */
    private static final Logger logger = Bukkit.getLogger();

    public static void info(String message) {
        logger.info("[XD's Utils] " + message);
    }

    public static void warn(String message) {
        logger.warning("[XD's Utils] " + message);
    }

    public static void error(String message) {
        logger.severe("[XD's Utils] " + message);
    }
}
