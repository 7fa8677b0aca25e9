// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.*;
import java.util.logging.Level;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/** The console start: plugins/ of the current folder; 20 ticks a second, one input line per tick. */
public final class Console {
  private Console() { }

  public static void main(String[] args) throws InterruptedException {
    Server server = Server.start(new File("."));
    server.setEcho(true);
    BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
        for (String l; (l = in.readLine()) != null; ) lines.add(l);
      } catch (IOException ignored) {
      }
      lines.add("stop");
    }, "Console reader");
    reader.setDaemon(true);
    reader.start();
    long next = System.nanoTime();
    while (!server.isStopped()) {
      String line = lines.poll();
      if (line != null) {
        try {
          handle(server, line.trim());
        } catch (RuntimeException e) {
          Bukkit.getLogger().log(Level.WARNING, "Could not handle '" + line + "'", e);
        }
      }
      if (server.isStopped()) break;
      server.tick();
      next += 50_000_000L;
      long wait = next - System.nanoTime();
      if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
    }
    System.out.flush();
    System.exit(0);
  }

  private static void handle(Server server, String line) {
    String[] w = line.split("\\s+");
    int colon = line.indexOf(": ");
    if (line.isEmpty()) return;
    if (w.length == 2 && w[0].equals("join")) {
      server.join(w[1]);
    } else if (w.length == 2 && w[0].equals("quit")) {
      Player p = online(server, w[1]);
      if (p != null) server.quit(p);
    } else if (w.length == 4 && w[0].equals("click")) {
      Player p = online(server, w[1]);
      if (p != null) server.click(p, Integer.parseInt(w[2]), w[3].equalsIgnoreCase("right") ? ClickType.RIGHT : ClickType.LEFT);
    } else if ((w.length == 2 || w.length == 3) && w[0].equals("kill")) {
      Player p = online(server, w[1]), killer = w.length == 3 ? online(server, w[2]) : null;
      if (p != null && (killer != null || w.length == 2)) server.kill(p, killer);
    } else if (w.length == 3 && (w[0].equals("craft") || w[0].equals("smith"))) {
      Player p = online(server, w[1]);
      Material m = material(w[2]);
      if (p == null || m == null) return;
      ItemStack left = w[0].equals("craft") ? server.craft(p, new ItemStack(m)).getResult() : server.smith(p, new ItemStack(m)).getResult();
      Bukkit.getLogger().info("The result slot holds " + (left == null ? "nothing" : left));
    } else if ((w.length == 3 || w.length == 4) && w[0].equals("drop")) {
      Player p = online(server, w[1]);
      Material m = material(w[2]);
      if (p == null || m == null) return;
      Item item = server.dropItem(p.getLocation(), new ItemStack(m, w.length == 4 ? Integer.parseInt(w[3]) : 1));
      if (!item.isDead() && server.pickUp(p, item)) Bukkit.getLogger().info(p.getName() + " picked up " + item.getItemStack());
      else Bukkit.getLogger().info(item.isDead() ? "The dropped item was removed" : item.getItemStack() + " stays on the ground");
    } else if (w.length == 3 && w[0].equals("hold")) {
      Player p = online(server, w[1]);
      if (p != null) server.hold(p, Integer.parseInt(w[2]));
    } else if (w.length == 2 && w[0].equals("swap")) {
      Player p = online(server, w[1]);
      if (p != null) server.swapHands(p);
    } else if (w.length == 5 && w[0].equals("move")) {
      Player p = online(server, w[1]);
      if (p != null) p.move(new Location(p.getLocation().world(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
    } else if (colon > 0 && !line.substring(0, colon).contains(" ")) {
      Player p = online(server, line.substring(0, colon));
      if (p != null) server.chat(p, line.substring(colon + 2));
    } else {
      server.dispatchCommand(server.getConsoleSender(), line.startsWith("/") ? line.substring(1) : line);
    }
  }

  private static Player online(Server server, String name) {
    Player p = server.getPlayerExact(name);
    if (p == null) Bukkit.getLogger().warning(name + " is not online");
    return p;
  }

  private static Material material(String name) {
    Material m = Material.matchMaterial(name);
    if (m == null) Bukkit.getLogger().warning(name + " is no known material");
    return m;
  }
}
