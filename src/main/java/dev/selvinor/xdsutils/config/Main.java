/*
 * Holds a single enabled flag read from a configuration, true when the key is absent, and prints
 * it in toString.
 */
package dev.selvinor.xdsUtils.config;

import org.bukkit.configuration.file.FileConfiguration;

public class Main {
    private final boolean enabled;

    public Main(FileConfiguration config) {
        this.enabled = config.getBoolean("enabled", true);
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    @Override
    public String toString() {
        return "MainConfig{" +
                "enabled=" + enabled +
                '}';
    }
}
