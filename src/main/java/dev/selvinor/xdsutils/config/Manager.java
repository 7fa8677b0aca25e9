package dev.selvinor.xdsUtils.config;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds the four config objects. Every getter returns null until loadConfigs has assigned it.
 */
public class Manager {
    private final JavaPlugin plugin;
    private final Logger logger;

    private Backup backupConfig;
    private Main mainConfig;
    private Discord discordConfig;
    private Web webConfig;

    public Manager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    /**
     * Loads all config files from the data folder.
     */
    public void loadConfigs() {
        // Files load in this order. An exception leaves the later fields unchanged, so they stay
        // null on the first load or keep their old values on a reload.
        try {
            this.backupConfig = new Backup(loadConfigFile("backup.yml"));
            this.mainConfig = new Main(loadConfigFile("config.yml"));
            this.discordConfig = new Discord(loadConfigFile("discord.yml"));
            this.webConfig = new Web(loadConfigFile("web.yml"));

            logger.info("All configuration files loaded successfully");
        } catch (Exception e) {
            logger.severe("Failed to load configuration files: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reloads all config files.
     */
    public void reloadConfigs() {
        logger.info("Reloading configuration files...");
        // Reloading replaces the config objects. The backup timer has already copied its values
        // when it was started, so it keeps the old ones.
        loadConfigs();
    }

    /**
     * Loads a specific config file from the data folder.
     * Only loads pre-existing files - does not copy defaults.
     *
     * @param fileName The name of the config file to load
     * @return The loaded FileConfiguration
     */
    private FileConfiguration loadConfigFile(String fileName) {
        File configFile = new File(plugin.getDataFolder(), fileName);

        // A missing file yields an empty config, so every setting takes the default passed to its
        // getter.
        if (!configFile.exists()) {
            logger.warning("Config file " + fileName + " not found, using default values");
            return new YamlConfiguration();
        }

        try {
            FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
            logger.fine("Loaded config file: " + fileName);
            return config;
        } catch (Exception e) {
            logger.severe("Failed to load config file " + fileName + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    /**
     * Saves a FileConfiguration to the data folder.
     *
     * @param fileName The name of the file to save to
     * @param config   The FileConfiguration to save
     */
    public void saveConfigFile(String fileName, FileConfiguration config) {
        File configFile = new File(plugin.getDataFolder(), fileName);

        try {
            // The whole file is rewritten from the config, replacing whatever was there.
            config.save(configFile);
            logger.fine("Saved config file: " + fileName);
        } catch (IOException e) {
            logger.severe("Failed to save config file " + fileName + ": " + e.getMessage());
        }
    }

    public Backup getBackupConfig() {
        return backupConfig;
    }

    public Main getMainConfig() {
        return mainConfig;
    }

    public Discord getDiscordConfig() {
        return discordConfig;
    }

    public Web getWebConfig() {
        return webConfig;
    }
}
