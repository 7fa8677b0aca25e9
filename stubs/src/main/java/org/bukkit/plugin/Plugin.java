// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
  File getDataFolder();
  PluginDescriptionFile getDescription();
  Logger getLogger();
  boolean isEnabled();
  String getName();
  Server getServer();
}
