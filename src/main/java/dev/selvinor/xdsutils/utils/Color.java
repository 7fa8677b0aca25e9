/*
 * Converts colour names into chat formatting codes. replace maps one name, ignoring case, to a
 * ChatColor and falls back to white. parse expands %name% colour placeholders inside a text and
 * leaves other placeholders, such as %player%, for the caller.
 */
package dev.selvinor.xdsutils.utils;

import org.bukkit.ChatColor;

public class Color {
    public static ChatColor replace(String color) {
        if (color == null) {
            return ChatColor.WHITE;
        }

        // Lower-casing lets "RED" and "Red" match. Unknown names, and "white" itself, fall through
        // to the white default.
        return switch (color.toLowerCase()) {
            case "dark_red" -> ChatColor.DARK_RED;
            case "red" -> ChatColor.RED;
            case "gold" -> ChatColor.GOLD;
            case "yellow" -> ChatColor.YELLOW;
            case "dark_green" -> ChatColor.DARK_GREEN;
            case "green" -> ChatColor.GREEN;
            case "aqua" -> ChatColor.AQUA;
            case "dark_aqua" -> ChatColor.DARK_AQUA;
            case "blue" -> ChatColor.BLUE;
            case "dark_blue" -> ChatColor.DARK_BLUE;
            case "dark_purple" -> ChatColor.DARK_PURPLE;
            case "light_purple" -> ChatColor.LIGHT_PURPLE;
            case "black" -> ChatColor.BLACK;
            case "dark_gray" -> ChatColor.DARK_GRAY;
            case "gray" -> ChatColor.GRAY;
            case "bold" -> ChatColor.BOLD;
            case "italic" -> ChatColor.ITALIC;
            // The accepted word is "underlined", not the enum's own name.
            case "underlined" -> ChatColor.UNDERLINE;
            case "strikethrough" -> ChatColor.STRIKETHROUGH;
            case "magic" -> ChatColor.MAGIC;
            case "reset" -> ChatColor.RESET;
            default -> ChatColor.WHITE;
        };
    }

    public static String parse(String message) {
        if (message == null) {
            // A null passes through unchanged, which is why callers wrap the result in
            // requireNonNull.
            return null;
        }

        // Only colour placeholders are expanded, not bold or italic. Matching is case-sensitive,
        // so %RED% stays literal text.
        return message.replace("%dark_red%", ChatColor.DARK_RED.toString()).replace("%red%", ChatColor.RED.toString()).replace("%gold%", ChatColor.GOLD.toString()).replace("%yellow%", ChatColor.YELLOW.toString()).replace("%dark_green%", ChatColor.DARK_GREEN.toString()).replace("%green%", ChatColor.GREEN.toString()).replace("%aqua%", ChatColor.AQUA.toString()).replace("%dark_aqua%", ChatColor.DARK_AQUA.toString()).replace("%blue%", ChatColor.BLUE.toString()).replace("%dark_blue%", ChatColor.DARK_BLUE.toString()).replace("%dark_purple%", ChatColor.DARK_PURPLE.toString()).replace("%light_purple%", ChatColor.LIGHT_PURPLE.toString()).replace("%black%", ChatColor.BLACK.toString()).replace("%dark_gray%", ChatColor.DARK_GRAY.toString()).replace("%gray%", ChatColor.GRAY.toString()).replace("%white%", ChatColor.WHITE.toString());
    }
}
