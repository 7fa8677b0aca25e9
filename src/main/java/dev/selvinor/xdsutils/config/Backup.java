/*
 * Reads backup settings from a configuration once, at construction, into final fields. Absent keys
 * fall back to defaults, and an absent or empty world list is replaced by three standard world
 * names. Getters expose the values, and toString prints all six.
 */
package dev.selvinor.xdsUtils.config;

import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class Backup {
    private final boolean enabled;
    private final List<String> worlds;
    private final int maxSize;
    private final int maxBackups;
    private final int compressionLevel;
    private final int backupInterval;

    public Backup(FileConfiguration config) {
        this.enabled = config.getBoolean("enabled", true);
        // The list kept here is the one getStringList returned, and getWorlds hands out this same
        // instance.
        this.worlds = config.getStringList("worlds");
        this.maxSize = config.getInt("max_size", 1024);
        this.maxBackups = config.getInt("max_backups", 10);
        this.compressionLevel = config.getInt("compression_level", 9);
        this.backupInterval = config.getInt("backup_interval", 60);

        // An empty list is filled in place, whether the key is missing or set to an empty list:
        // "worlds: []" yields [world, world_nether, world_the_end].
        if (worlds.isEmpty()) {
            worlds.addAll(Arrays.asList("world", "world_nether", "world_the_end"));
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getWorlds() {
        return worlds;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxBackups() {
        return maxBackups;
    }

    public int getCompressionLevel() {
        return compressionLevel;
    }

    public int getBackupInterval() {
        return backupInterval;
    }

    @Override
    public String toString() {
        return "BackupConfig{" +
                "enabled=" + enabled +
                ", worlds=" + worlds +
                ", maxSize=" + maxSize +
                ", maxBackups=" + maxBackups +
                ", compressionLevel=" + compressionLevel +
                ", backupInterval=" + backupInterval +
                '}';
    }
}
