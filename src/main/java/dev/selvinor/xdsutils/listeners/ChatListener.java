/*
 * Filters and reformats chat messages. When censoring is on, it builds case-insensitive patterns
 * from the configured words and raw regexes, then masks, strips or cancels matching messages
 * according to the configured method. The resulting text is written back to the event. When custom
 * formatting is on, the configured format replaces the event's format.
 */
package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.utils.Color;
import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        String playerName = event.getPlayer().getName();
        String playerMessage = event.getMessage();
        boolean customFormatEnabled = Config.config.getBoolean("enable_custom_message_format");
        boolean chatCensoringEnabled = Config.config.getBoolean("enable_chat_censoring");

        if (chatCensoringEnabled) {
            List<String> regexPatterns = new ArrayList<>();

            List<String> words = Config.config.getStringList("censored_words");
            for (String word : words) {
                // Quoting makes the word literal, and the boundaries stop partial hits, so "bad"
                // matches "Bad!" but not "badge".
                regexPatterns.add("\\b" + Pattern.quote(word) + "\\b");
            }

            List<String> patterns = Config.config.getStringList("censor_regex_patterns");
            // Raw patterns are added unquoted, so they run as full regular expressions after all
            // the word patterns.
            regexPatterns.addAll(patterns);

            int censorMethod = Config.config.getInt("censor_method");
            boolean shouldCancel = false;
            boolean censored = false;

            for (String patternStr : regexPatterns) {
                Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
                // Each pattern runs against the current text, so later patterns see what earlier
                // masking or stripping left behind.
                Matcher matcher = pattern.matcher(playerMessage);

                if (matcher.find()) {
                    Log.warn("Player " + playerName + " tried to send a message containing a censored word: " + patternStr);
                    if (!censored) event.getPlayer().sendMessage(ChatColor.RED + "Your message was censored!");
                    censored = true;

                    // The player is warned once. Any other method value leaves the text unchanged.
                    // Method 3 keeps looping, so every matching pattern is still logged.
                    switch (censorMethod) {
                        case 1:
                            // Each match becomes one asterisk per character, so "bad words" with
                            // the word "bad" becomes "*** words".
                            playerMessage = matcher.replaceAll(match -> "*".repeat(match.group().length()));
                            break;
                        case 2:
                            // Matches are deleted outright, so "bad words" becomes " words" with
                            // the surrounding space kept.
                            playerMessage = matcher.replaceAll("");
                            break;
                        case 3:
                            shouldCancel = true;
                            break;
                    }
                }
            }

            // Returning here skips both setMessage and the format, so a blocked message changes
            // nothing else on the event.
            if (shouldCancel) {
                event.setCancelled(true);
                return;
            }
        }

        // This also runs when censoring is off, writing back the unchanged text.
        event.setMessage(playerMessage);

        if (customFormatEnabled) {
            String format = Color.parse(Config.config.getString("custom_message_format"));

            // If Color.parse returns null, the event's existing format is kept.
            if (format != null) {
                // The placeholders become the format's first argument, the player, and its second,
                // the message, in whichever order they are written.
                format = format.replace("%player%", "%1$s").replace("%message%", "%2$s");
                event.setFormat(format);
            }
        }
    }
}
