// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
  String getName();
  UUID getUniqueId();
}
