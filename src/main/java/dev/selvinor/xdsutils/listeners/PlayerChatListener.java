/*
 * Runs each chat message through a fixed sequence: a global chat switch, a mute check, optional
 * censoring against configured words and regexes, and an optional custom format. Main.chatDisabled
 * and Main.mutedPlayers are shared state read here. The config is read afresh on every message, so
 * reloads take effect on the next one.
 */
package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;
import dev.selvinor.xdsutils.utils.Color;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Listens for player chat and handles relevant functionality.
 */
public class PlayerChatListener implements Listener {
    /**
     * Blocks chat when disabled or muted, censors the message and applies the custom format.
     *
     * @param event The {@link AsyncPlayerChatEvent}.
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String playerName = player.getName();
        // Working copy of the text; censoring rewrites it, and it is written back to the event
        // below.
        String playerMessage = event.getMessage();

        if (Main.chatDisabled) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "Chat is currently disabled!");
            return;
        }

        // Names are lowercased before lookup, so mutedPlayers must hold lowercase names to match.
        if (Main.mutedPlayers.contains(playerName.toLowerCase())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You are muted and cannot chat!");
            return;
        }

        boolean chatCensoringEnabled = Config.config.getBoolean("enable_chat_censoring");

        if (chatCensoringEnabled) {
            List<String> regexPatterns = new ArrayList<>();

            List<String> words = Config.config.getStringList("censored_words");
            for (String word : words) {
                // Quoting makes each word literal and \b requires word boundaries, so "ass"
                // matches "ass!" but not "class".
                regexPatterns.add("\\b" + Pattern.quote(word) + "\\b");
            }

            List<String> patterns = Config.config.getStringList("censor_regex_patterns");
            // These entries are used as raw regular expressions, unquoted.
            regexPatterns.addAll(patterns);

            // 1 masks, 2 deletes and 3 drops the message; any other value only logs and warns,
            // leaving the text unchanged.
            int censorMethod = Config.config.getInt("censor_method");
            boolean shouldCancel = false;
            boolean censored = false;

            for (String patternStr : regexPatterns) {
                Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(playerMessage);
                // Each pattern runs on the message as already censored. Every matching pattern is
                // logged, and the player is warned once.
                if (matcher.find()) {
                    Log.warn("Player " + playerName + " tried to send a message containing a censored word: " + patternStr);
                    if (!censored) player.sendMessage(ChatColor.RED + "Your message was censored!");
                    censored = true;
                    switch (censorMethod) {
                        // Masks each match with one star per character, so "darn it" becomes "****
                        // it".
                        case 1 -> playerMessage = matcher.replaceAll(match -> "*".repeat(match.group().length()));
                        case 2 -> playerMessage = matcher.replaceAll("");
                        case 3 -> shouldCancel = true;
                    }
                }
            }

            // Cancelling waits until every pattern has run, so all matches are still logged.
            if (shouldCancel) {
                event.setCancelled(true);
                return;
            }
        }

        // Written back even when censoring is off or nothing matched.
        event.setMessage(playerMessage);

        boolean customFormatEnabled = Config.config.getBoolean("enable_custom_message_format");
        if (customFormatEnabled) {
            String format = Color.parse(Config.config.getString("custom_message_format"));
            if (format != null) {
                // The placeholders become the format's first argument, the player's name, and its
                // second, the message, in either order. No other % may appear.
                format = format.replace("%player%", "%1$s").replace("%message%", "%2$s");
                event.setFormat(format);
            }
        }

    }
}
