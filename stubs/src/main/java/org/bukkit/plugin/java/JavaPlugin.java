// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
  private Server server;
  private PluginDescriptionFile description;
  private ClassLoader loader;
  private File dataFolder;
  private Logger logger;
  private FileConfiguration config;
  private volatile boolean enabled;

  /** Stand-in: called by the loader before onLoad. */
  public final void init(Server server, PluginDescriptionFile description, ClassLoader loader) {
    this.server = server;
    this.description = description;
    this.loader = loader;
    this.dataFolder = new File(new File(server.getRoot(), "plugins"), description.getName());
    String prefix = "[" + description.getName() + "] ";
    logger = new Logger(description.getName(), null) {
      @Override
      public void log(LogRecord r) {
        r.setMessage(prefix + r.getMessage());
        super.log(r);
      }
    };
    logger.setParent(Bukkit.getLogger());
  }

  public void onLoad() { }
  public void onEnable() { }
  public void onDisable() { }

  /** Stand-in: sets the flag and calls onEnable or onDisable. */
  public final void setEnabled(boolean enabled) {
    if (this.enabled == enabled) return;
    this.enabled = enabled;
    if (enabled) onEnable();
    else onDisable();
  }

  public final boolean isEnabled() { return enabled; }
  public final String getName() { return description.getName(); }
  public final Server getServer() { return server; }
  public final PluginDescriptionFile getDescription() { return description; }
  public final File getDataFolder() { return dataFolder; }
  public final Logger getLogger() { return logger; }
  public PluginCommand getCommand(String name) { return server.getPluginCommand(name, this); }

  public InputStream getResource(String name) {
    URL u = loader instanceof URLClassLoader l ? l.findResource(name) : null;
    if (u == null) u = loader.getResource(name);
    if (u == null) return null;
    try {
      URLConnection c = u.openConnection();
      c.setUseCaches(false);
      return c.getInputStream();
    } catch (IOException e) {
      return null;
    }
  }

  public void saveResource(String path, boolean replace) {
    path = path.replace('\\', '/');
    File out = new File(dataFolder, path);
    try (InputStream in = getResource(path)) {
      if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
      // An existing file with replace false is skipped silently here, whereas Bukkit logs a
      // warning that the file already exists.
      if (out.exists() && !replace) return;
      out.getParentFile().mkdirs();
      Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      logger.log(Level.SEVERE, "Could not save " + out, e);
    }
  }

  public FileConfiguration getConfig() {
    if (config == null) reloadConfig();
    return config;
  }

  public void reloadConfig() {
    config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    try (InputStream in = getResource("config.yml")) {
      if (in == null) return;
      YamlConfiguration defaults = new YamlConfiguration();
      defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      // Only the top-level default values are copied in one by one with addDefault, whereas Bukkit
      // attaches the whole bundled config.yml as the config's defaults through setDefaults.
      defaults.getValues(false).forEach(config::addDefault);
    } catch (IOException e) {
      logger.log(Level.SEVERE, "Could not read the default config.yml", e);
    }
  }

  public void saveDefaultConfig() {
    if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
  }
}
