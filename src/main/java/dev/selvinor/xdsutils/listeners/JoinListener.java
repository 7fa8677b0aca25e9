/*
 * When custom join messages are enabled, this replaces the join announcement with the configured
 * message, filling in %player%. It also pays the configured daily balance to players who last
 * played on the previous calendar day.
 */
package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.databases.Economy;
import dev.selvinor.xdsutils.utils.Color;
import dev.selvinor.xdsutils.utils.Config;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener {
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Returning here also skips the daily reward, so the reward depends on this setting.
        if (!Config.config.getBoolean("enable_custom_join_message")) {
            return;
        }

        String playerName = event.getPlayer().getName();
        long lastPlayed = event.getPlayer().getLastPlayed();
        // Both dates use the server's default zone, so "yesterday" follows the server calendar,
        // not a 24-hour gap.
        LocalDate lastPlayedDate = Instant.ofEpochMilli(lastPlayed)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        String message = Objects.requireNonNull(Color.parse(Config.config.getString("join_message"))).replace("%player%", playerName);
        event.setJoinMessage(message);

        // Only exactly one day earlier pays; a last play earlier today or two days ago gives
        // nothing.
        if (lastPlayedDate.equals(today.minusDays(1))) {
            double reward = Config.config.getDouble("daily_balance");
            Economy.addBalance(event.getPlayer().getUniqueId(), reward);
            event.getPlayer().sendMessage(ChatColor.YELLOW + "You gained " + ChatColor.GOLD + "$" + reward + ChatColor.YELLOW + " for joining today. Join tomorrow to get more!");
        }
    }
}
