// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
  String header;
  boolean copyDefaults;

  public YamlConfigurationOptions header(String header) {
    this.header = header;
    return this;
  }
  public String header() { return header; }
  public YamlConfigurationOptions copyDefaults(boolean copy) {
    copyDefaults = copy;
    return this;
  }
  public boolean copyDefaults() { return copyDefaults; }
}
