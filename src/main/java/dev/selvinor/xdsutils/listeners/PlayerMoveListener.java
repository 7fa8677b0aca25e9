package dev.selvinor.xdsutils.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Records when and where each player last moved, for Main's inactivity check.
 */
public class PlayerMoveListener implements Listener {
    public static final Map<UUID, Long> lastMoveTime = new HashMap<>();
    public static final Map<UUID, Location> lastLocation = new HashMap<>();

    /**
     * Only a change of position counts; turning the head alone does not.
     *
     * @param event The {@link PlayerMoveEvent}.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null || (from.getX() == to.getX() && from.getY() == to.getY() && from.getZ() == to.getZ())) return;

        UUID uuid = event.getPlayer().getUniqueId();
        lastMoveTime.put(uuid, System.currentTimeMillis());
        lastLocation.put(uuid, to);
    }
}
