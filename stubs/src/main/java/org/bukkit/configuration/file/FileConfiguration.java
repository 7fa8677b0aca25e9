// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.yaml.snakeyaml.*;

/** On snakeyaml; "a.b" paths reach into nested maps; of duplicate keys the later wins. */
public abstract class FileConfiguration {
  private final Map<String, Object> values = new LinkedHashMap<>(), defaults = new LinkedHashMap<>();
  final YamlConfigurationOptions options = new YamlConfigurationOptions();

  private static Yaml yaml() {
    LoaderOptions lo = new LoaderOptions();
    lo.setAllowDuplicateKeys(true);
    lo.setWarnOnDuplicateKeys(false);
    DumperOptions d = new DumperOptions();
    d.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    d.setIndent(2);
    return new Yaml(lo, d);
  }

  private static Object find(Map<?, ?> m, String path) {
    if (m.containsKey(path)) return m.get(path);
    int i = path.indexOf('.');
    return i > 0 && m.get(path.substring(0, i)) instanceof Map<?, ?> sub ? find(sub, path.substring(i + 1)) : null;
  }

  @SuppressWarnings("unchecked")
  private static void put(Map<String, Object> m, String path, Object value) {
    int i = path.indexOf('.');
    if (i < 0 || m.containsKey(path)) {
      if (value == null) m.remove(path);
      else m.put(path, value);
      return;
    }
    Object sub = m.get(path.substring(0, i));
    if (!(sub instanceof Map)) m.put(path.substring(0, i), sub = new LinkedHashMap<String, Object>());
    put((Map<String, Object>) sub, path.substring(i + 1), value);
  }

  public Object get(String path) {
    Object v = find(values, path);
    return v != null ? v : find(defaults, path);
  }
  public Object get(String path, Object def) {
    Object v = find(values, path);
    return v != null ? v : def;
  }
  public void set(String path, Object value) { put(values, path, value); }
  public boolean isSet(String path) { return find(values, path) != null; }
  public void addDefault(String path, Object value) { put(defaults, path, value); }
  /**
   * The deep flag is ignored: the copy is one level only, with nested maps left as maps. In
   * Bukkit, deep true also lists every nested path.
   */
  public Map<String, Object> getValues(boolean deep) { return new LinkedHashMap<>(values); }

  public String getString(String path) { return str(get(path), null); }
  public String getString(String path, String def) { return str(get(path, null), def); }
  public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
  public int getInt(String path, int def) { return get(path, null) instanceof Number n ? n.intValue() : def; }
  public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }
  public double getDouble(String path, double def) { return get(path, null) instanceof Number n ? n.doubleValue() : def; }
  public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
  public boolean getBoolean(String path, boolean def) { return get(path, null) instanceof Boolean b ? b : def; }

  private static String str(Object v, String def) { return v == null || v instanceof Map || v instanceof List ? def : v.toString(); }

  public List<String> getStringList(String path) {
    List<String> out = new ArrayList<>();
    if (get(path) instanceof List<?> l) for (Object o : l) if (str(o, null) != null) out.add(o.toString());
    return out;
  }

  public List<Map<?, ?>> getMapList(String path) {
    List<Map<?, ?>> out = new ArrayList<>();
    if (get(path) instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> m) out.add(m);
    return out;
  }

  public void loadFromString(String contents) {
    Object o = yaml().load(contents);
    values.clear();
    // A top level that is not a map throws IllegalArgumentException here, where Bukkit throws
    // InvalidConfigurationException.
    if (o instanceof Map<?, ?> m) m.forEach((k, v) -> values.put(String.valueOf(k), v));
    else if (o != null) throw new IllegalArgumentException("Top level is not a map");
  }

  public void load(File file) throws IOException { loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8)); }

  public String saveToString() {
    Map<String, Object> out = new LinkedHashMap<>(values);
    if (options.copyDefaults) defaults.forEach(out::putIfAbsent);
    StringBuilder sb = new StringBuilder();
    if (options.header != null && !options.header.isEmpty()) {
      for (String line : options.header.split("\n", -1)) sb.append(line.isEmpty() ? "#" : "# " + line).append('\n');
      sb.append('\n');
    }
    return out.isEmpty() ? sb.toString() : sb.append(yaml().dump(out)).toString();
  }

  public void save(File file) throws IOException {
    File dir = file.getAbsoluteFile().getParentFile();
    if (dir != null) dir.mkdirs();
    Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
  }
}
