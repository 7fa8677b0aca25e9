// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.inventory;

public interface InventoryHolder {
}
