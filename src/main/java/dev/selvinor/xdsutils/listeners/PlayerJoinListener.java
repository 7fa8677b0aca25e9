/*
 * Replaces the join broadcast with the configured join_message, after expanding colour
 * placeholders and %player%. It also pays daily_balance when the player last played on the
 * previous calendar day.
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

public class PlayerJoinListener implements Listener {
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The early return also skips the daily reward, so turning off custom messages turns off
        // payouts too.
        if (!Config.config.getBoolean("enable_custom_join_message")) return;
        String playerName = event.getPlayer().getName();

        long lastPlayed = event.getPlayer().getLastPlayed();
        // Last-played epoch milliseconds become a date in the server's own time zone, so the day
        // boundary follows the server clock.
        LocalDate lastPlayedDate = Instant.ofEpochMilli(lastPlayed)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();

        LocalDate today = LocalDate.now(ZoneId.systemDefault());

        // Color.parse returns null for a missing key, so requireNonNull throws here instead of
        // setting a null message.
        String message = Objects.requireNonNull(Color.parse(Config.config.getString("join_message"))).replace("%player%", playerName);
        event.setJoinMessage(message);

        // Only an exact one-day gap pays. Last playing earlier today, or two days ago, gives
        // nothing.
        if (lastPlayedDate.equals(today.minusDays(1))) {
            double reward = Config.config.getDouble("daily_balance");
            Economy.addBalance(event.getPlayer().getUniqueId(), reward);
            event.getPlayer().sendMessage(ChatColor.YELLOW + "You gained " + ChatColor.GOLD + "$" + reward + ChatColor.YELLOW + " for joining today. Join tomorrow to get more!");
        }
    }
}
