// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
  private final Map<String, Object> map;

  @SuppressWarnings("unchecked")
  public PluginDescriptionFile(InputStream in) {
    Map<String, Object> m = new Yaml().load(in);
    map = m == null ? Map.of() : m;
  }

  /**
   * A missing key yields the string "null"; Bukkit rejects descriptions lacking name, version or
   * main.
   */
  public String getName() { return String.valueOf(map.get("name")); }
  public String getVersion() { return String.valueOf(map.get("version")); }
  public String getMain() { return String.valueOf(map.get("main")); }

  @SuppressWarnings("unchecked")
  public Map<String, Map<String, Object>> getCommands() {
    Map<String, Map<String, Object>> out = new LinkedHashMap<>();
    if (map.get("commands") instanceof Map<?, ?> c)
      c.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map ? (Map<String, Object>) v : Map.of()));
    return out;
  }
}
