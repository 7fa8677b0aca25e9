// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
