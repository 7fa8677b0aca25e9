// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event;

public interface Listener {
}
