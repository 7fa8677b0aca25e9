// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BanList {
  public enum Type { NAME, IP, PROFILE }

  private final Map<String, String> bans = new ConcurrentHashMap<>();

  /**
   * Expiry and source are ignored, so a ban here never lapses, unlike Bukkit.
   */
  public void addBan(String target, String reason, Date expires, String source) { bans.put(target.toLowerCase(), reason == null ? "" : reason); }
  public boolean isBanned(String target) { return bans.containsKey(target.toLowerCase()); }
  public String getReason(String target) { return bans.get(target.toLowerCase()); }
}
