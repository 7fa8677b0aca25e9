/*
 * Drives the plugin's player commands through chat on a freshly started server and checks what
 * they change: /heal restoring health and food, /mute silencing one player or all chat, /inventory
 * opening another player's inventory where clicks are cancelled, and the idle check kicking
 * players who have not moved. Each test calls start() first, because the server field is only set
 * there. Replies are read through last(), which strips colour codes. op() makes a player operator,
 * while players from join() lack the plugin's permissions unless they are granted.
 */
package dev.selvinor.xdsutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selvinor.xdsutils.listeners.PlayerMoveListener;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PlayerJobsTest extends PluginTest {

    @Test
    void healRestoresSelfOrAnother() throws Exception {
        start();
        // Op status gives the first player what the commands check for, while the second player
        // starts without it; the permission checks at the end of the test rely on that.
        Player alex = op("Alex"), sam = server.join("Sam");
        sam.setHealth(3);
        sam.setFoodLevel(2);
        alex.chat("/heal Sam");
        assertEquals(20, sam.getHealth());
        assertEquals(20, sam.getFoodLevel());
        assertEquals("You have been healed!", last(sam));
        assertEquals("Healed Sam.", last(alex));
        alex.setHealth(1);
        alex.chat("/heal");
        assertEquals(20, alex.getHealth());
        assertEquals("You have been healed!", last(alex));
        alex.chat("/heal Nobody");
        assertEquals("Player not found.", last(alex));
        // With no player name the console gets the red usage line instead of a heal. Its messages
        // are read directly, colour kept, because last() only takes a Player.
        server.dispatchCommand(server.getConsoleSender(), "heal");
        assertEquals(ChatColor.RED + "Usage: /heal <player>", server.getConsoleSender().getMessages().get(server.getConsoleSender().getMessages().size() - 1));

        sam.setHealth(4);
        sam.chat("/heal");
        // Without op or xdsutils.heal the command is refused and health stays at 4. Granting that
        // one permission below is then enough for a self-heal.
        assertEquals("You do not have permission to perform this action!", last(sam));
        assertEquals(4, sam.getHealth());
        sam.setPermission("xdsutils.heal", true);
        sam.chat("/heal");
        assertEquals(20, sam.getHealth());
    }

    @Test
    void muteSilencesOnePlayerOrEveryone() throws Exception {
        start();
        Player alex = op("Alex"), sam = server.join("Sam"), kim = server.join("Kim");
        // The target is typed in upper case, and the reply echoes the name as typed. The later
        // lower-case /mute toggles the same player back, so names are matched regardless of case.
        alex.chat("/mute SAM");
        assertEquals("SAM has been muted.", last(alex));
        // The third player's messages are cleared first, so the empty check below shows the muted
        // line never reached anyone else.
        kim.getMessages().clear();
        sam.chat("hello");
        assertEquals("You are muted and cannot chat!", last(sam));
        assertTrue(kim.getMessages().isEmpty());
        alex.chat("/mute sam");
        assertEquals("sam has been unmuted.", last(alex));
        sam.chat("hello");
        assertEquals("Sam: hello", last(kim));

        // Without a name /mute toggles chat for everyone, and even the op who turned it off cannot
        // talk until it is toggled back on.
        alex.chat("/mute");
        assertEquals("Chat has been disabled.", last(alex));
        kim.getMessages().clear();
        alex.chat("hi");
        assertEquals("Chat is currently disabled!", last(alex));
        assertTrue(kim.getMessages().isEmpty());
        alex.chat("/mute");
        assertEquals("Chat has been enabled.", last(alex));
        alex.chat("hi");
        assertEquals("Alex: hi", last(kim));

        // A player without permission is refused, and the earlier unmute stays in force.
        kim.chat("/mute Sam");
        assertEquals("You do not have permission to perform this action!", last(kim));
        sam.chat("hey");
        assertEquals("Sam: hey", last(kim));
    }

    @Test
    void inventoryViewIsLookOnly() throws Exception {
        start();
        Player alex = op("Alex"), sam = server.join("Sam");
        sam.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
        alex.chat("/inventory Sam");
        // assertSame shows the command opens the target's live inventory, so the cancelled click
        // is what keeps the diamond in slot 0.
        assertSame(sam.getInventory(), alex.getOpenInventory().getTopInventory());
        assertTrue(server.click(alex, 0, ClickType.LEFT).isCancelled());
        assertEquals(Material.DIAMOND, sam.getInventory().getItem(0).getType());
        alex.closeInventory();

        // Opening the same inventory directly, not through /inventory, leaves the click
        // uncancelled and the diamond leaves slot 0. This shows the cancel above comes from the
        // command's view and not from the inventory itself.
        alex.openInventory(sam.getInventory());
        assertFalse(server.click(alex, 0, ClickType.LEFT).isCancelled());
        assertNull(sam.getInventory().getItem(0));
        alex.closeInventory();

        alex.chat("/inventory Nobody");
        assertEquals("Player not found.", last(alex));
        sam.chat("/inventory Alex");
        assertEquals("You do not have permission to perform this action!", last(sam));
    }

    @Test
    void inactivityCheckKicksOnlyIdlePlayers() throws Exception {
        start();
        Player idle = server.join("IdleIvo"), mover = server.join("MoverMia");
        server.tick();
        assertTrue(PlayerMoveListener.lastMoveTime.containsKey(idle.getUniqueId()));
        assertTrue(idle.isOnline());

        // Both players are given a last move 61 seconds ago. A move to the current location does
        // not refresh the idle player's entry, while a move to a new location refreshes the other
        // one.
        long old = System.currentTimeMillis() - 61_000;
        PlayerMoveListener.lastMoveTime.put(idle.getUniqueId(), old);
        PlayerMoveListener.lastMoveTime.put(mover.getUniqueId(), old);
        idle.move(idle.getLocation());
        mover.move(new Location("world", 5, 64, 0));
        // Counting the earlier tick, 20,000 ticks pass with the idle player still online, and the
        // kick comes on the very next tick.
        server.tick(19_999);
        assertTrue(idle.isOnline());
        server.tick();
        // The kick reason carries colour codes, so they are stripped before comparing.
        assertEquals("You have been kicked due to inactivity!", ChatColor.stripColor(idle.getKickReason()));
        assertFalse(idle.isOnline());
        // The kick also drops the idle player's entry from lastMoveTime, while the player who
        // moved stays online.
        assertFalse(PlayerMoveListener.lastMoveTime.containsKey(idle.getUniqueId()));
        assertTrue(mover.isOnline());
    }
}
