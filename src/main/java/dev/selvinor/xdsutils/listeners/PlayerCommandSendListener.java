package dev.selvinor.xdsutils.listeners;

import dev.selvinor.xdsutils.Main;

import java.util.Collection;
import java.util.Iterator;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

/**
 * Listens for players so their disabled commands are hidden in command auto-completion.
 */
public class PlayerCommandSendListener implements Listener {

    /**
     * Hides disabled commands in auto-completion by removing them from the list of available commands to a player.
     *
     * @param event The {@link PlayerCommandSendEvent}.
     */
    @EventHandler
    public void onPlayerCommandSend(PlayerCommandSendEvent event) {
        if (event.getPlayer().hasPermission("xdsutils.disabled.commands.bypass")) return;

        Collection<String> commands = event.getCommands();

        // The iterator's remove avoids ConcurrentModificationException while the collection is
        // being traversed.
        Iterator<String> iterator = commands.iterator();

        while (iterator.hasNext()) {
            String cmd = iterator.next();
            for (String disabled : Main.disabledCommands) {
                // All slashes are stripped and the comparison ignores case. Only exact names are
                // hidden; a namespaced form like "minecraft:tp" is a separate entry.
                String disCmd = disabled.toLowerCase().replace("/", "");

                if (cmd.equalsIgnoreCase(disCmd)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

}
