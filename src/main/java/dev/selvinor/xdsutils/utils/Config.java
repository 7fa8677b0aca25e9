package dev.selvinor.xdsutils.utils;

import dev.selvinor.xdsutils.Main;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds config.yml from the plugin's data folder, read everywhere as Config.config.
 */
public class Config {
    public static FileConfiguration config;
    private static JavaPlugin plugin;

    /**
     * Writes the default config.yml into the data folder when it is absent, then loads it.
     */
    public static void init(JavaPlugin pluginInstance) {
        plugin = pluginInstance;
        plugin.saveDefaultConfig();
        reload();
    }

    /**
     * Reads config.yml again and refreshes the disabled commands from it.
     */
    public static void reload() {
        config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
        Main.disabledCommands = config.getStringList("disabled_commands");
    }
}
