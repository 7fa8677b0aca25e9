// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.logging.Level;
import org.bukkit.Bukkit;

public class YamlConfiguration extends FileConfiguration {
  public YamlConfigurationOptions options() { return options; }

  public static YamlConfiguration loadConfiguration(File file) {
    YamlConfiguration c = new YamlConfiguration();
    // Unlike Bukkit, this also swallows runtime exceptions, logging them.
    try {
      if (file.exists()) c.load(file);
    } catch (Exception e) {
      Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, e);
    }
    return c;
  }
}
