// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

public enum ChatColor {
  BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
  LIGHT_PURPLE, YELLOW, WHITE, MAGIC, BOLD, STRIKETHROUGH, UNDERLINE, ITALIC, RESET;

  public char getChar() { return "0123456789abcdefklmnor".charAt(ordinal()); }

  @Override
  public String toString() { return "\u00a7" + getChar(); }

  /**
   * Strips the section sign with any next character, where Bukkit strips only valid codes.
   */
  public static String stripColor(String s) { return s == null ? null : s.replaceAll("\u00a7.", ""); }
}
