// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
  private String message, format = "<%1$s> %2$s";

  public AsyncPlayerChatEvent(boolean async, Player player, String message) {
    super(player, async);
    this.message = message;
  }

  public String getMessage() { return message; }
  public void setMessage(String message) { this.message = message; }
  public String getFormat() { return format; }
  /**
   * Accepts any format; Bukkit's setFormat rejects null or malformed ones.
   */
  public void setFormat(String format) { this.format = format; }
}
