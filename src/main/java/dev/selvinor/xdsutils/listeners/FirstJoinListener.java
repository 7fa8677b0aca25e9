package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.utils.Color;
import dev.selvinor.xdsutils.utils.Config;

import java.util.Objects;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Listens for players joining for the first time and handles first join logic.
 */
public class FirstJoinListener implements Listener {

    /**
     * Replaces the join message with the configured first join message when a player joins for the first time.
     *
     * @param event The {@link PlayerJoinEvent}.
     */
    @EventHandler
    public void onFirstJoin(PlayerJoinEvent event) {
        if (!Config.config.getBoolean("enable_first_join_message")) return;

        // hasPlayedBefore is false only on the player's first join.
        if (!event.getPlayer().hasPlayedBefore()) {
            String playerName = event.getPlayer().getName();
            // Throws if the message is missing or Color.parse returns null. The name is inserted
            // after colour parsing, so codes in a name are not parsed.
            String message = Objects.requireNonNull(Color.parse(Config.config.getString("first_join_message"))).replace("%player%", playerName);
            event.setJoinMessage(message);
        }
    }

}
