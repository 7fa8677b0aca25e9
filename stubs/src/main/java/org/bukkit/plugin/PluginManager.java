// Stand-in of the Paper server's API, not the plugin's code.
package org.bukkit.plugin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
  private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type) { }

  private static final Logger LOG = Bukkit.getLogger();
  private final Server server;
  private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
  private final List<Handler> handlers = new CopyOnWriteArrayList<>();

  public PluginManager(Server server) { this.server = server; }

  /**
   * Registration works here whatever the plugin's state; Bukkit throws
   * IllegalPluginAccessException for a plugin that is not enabled.
   */
  public void registerEvents(Listener listener, Plugin plugin) {
    Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
    methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
    for (Method m : methods) {
      if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
        m.setAccessible(true);
        handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0]));
      }
    }
  }

  /**
   * Handlers run in registration order, cancelled or not; Bukkit sorts them by priority, can skip
   * cancelled events, returns nothing, and rejects synchronous events fired off the main thread.
   */
  public <T extends Event> T callEvent(T event) {
    for (Handler h : handlers) {
      if (!h.type.isInstance(event) || !h.plugin.isEnabled()) continue;
      try {
        h.method.invoke(h.listener, event);
      } catch (InvocationTargetException e) {
        LOG.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin.getName(), e.getCause());
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return event;
  }

  public Plugin getPlugin(String name) {
    return plugins.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  public void loadPlugins(File dir) {
    dir.mkdirs();
    File[] jars = dir.listFiles((d, n) -> n.endsWith(".jar"));
    if (jars != null) {
      Arrays.sort(jars);
      for (File f : jars) {
        try (JarFile jar = new JarFile(f)) {
          if (jar.getJarEntry("plugin.yml") == null) continue;
          load(new PluginDescriptionFile(jar.getInputStream(jar.getJarEntry("plugin.yml"))),
              new URLClassLoader(new URL[] {f.toURI().toURL()}, Server.class.getClassLoader()));
        } catch (Exception e) {
          LOG.log(Level.SEVERE, "Could not load plugin " + f, e);
        }
      }
    }
    try {
      // Bukkit loads plugins only from the given folder; this stub also loads any plugin.yml found
      // on the class path.
      for (URL u : Collections.list(Server.class.getClassLoader().getResources("plugin.yml"))) {
        try (InputStream in = u.openStream()) {
          PluginDescriptionFile d = new PluginDescriptionFile(in);
          if (getPlugin(d.getName()) == null) load(d, Server.class.getClassLoader());
        } catch (Exception e) {
          LOG.log(Level.SEVERE, "Could not load plugin " + u, e);
        }
      }
    } catch (java.io.IOException e) {
      LOG.log(Level.SEVERE, "Could not scan the class path", e);
    }
  }

  private void load(PluginDescriptionFile d, ClassLoader loader) throws Exception {
    JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
    p.init(server, d, loader);
    plugins.add(p);
    server.registerCommands(p);
    LOG.info("Loading " + d.getName() + " v" + d.getVersion());
    p.onLoad();
  }

  public void enablePlugins() { for (JavaPlugin p : plugins) enablePlugin(p); }

  public void enablePlugin(Plugin plugin) {
    if (plugin.isEnabled()) return;
    LOG.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
    try {
      ((JavaPlugin) plugin).setEnabled(true);
    } catch (Throwable t) {
      LOG.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
      disablePlugin(plugin);
    }
  }

  public void disablePlugins() {
    for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
  }

  public void disablePlugin(Plugin plugin) {
    if (plugin.isEnabled()) {
      LOG.info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
      try {
        ((JavaPlugin) plugin).setEnabled(false);
      } catch (Throwable t) {
        LOG.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
      }
    }
    server.getScheduler().cancelTasks(plugin);
    handlers.removeIf(h -> h.plugin == plugin);
  }
}
