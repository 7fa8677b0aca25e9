// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.command;

import java.util.List;

public class Command {
  private final String name, usage, description;
  /**
   * Stored but never read here; Bukkit's Command returns it from getAliases().
   */
  private final List<String> aliases;

  protected Command(String name, String description, String usage, List<String> aliases) {
    this.name = name;
    this.description = description == null ? "" : description;
    this.usage = usage == null ? "" : usage;
    this.aliases = aliases;
  }

  public String getName() { return name; }
  public String getUsage() { return usage; }
  public String getDescription() { return description; }
}
