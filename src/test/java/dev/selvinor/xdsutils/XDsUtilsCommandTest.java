/*
 * Checks /xdsutils and its subcommands on a started server. It covers startup writing the default
 * config.yml and shutdown disabling the plugin, and reload putting an edited disabled_commands
 * list in force. It also covers disabled lists being shown sorted and only to permitted senders,
 * and tab completion offering only the subcommands a sender may use.
 */
package dev.selvinor.xdsutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class XDsUtilsCommandTest extends PluginTest {

    @Test
    void startWritesConfigAndStopDisables() throws Exception {
        start();
        assertTrue(Files.exists(root.resolve("plugins/XDsUtils/config.yml")));
        Player alex = server.join("Alex");
        alex.chat("/xdsutils version");
        assertEquals("XD's Utils is running version 1.0.0", last(alex));

        server.stop();
        assertFalse(Main.getInstance().isEnabled());
    }

    @Test
    void reloadPutsChangedDisabledCommandsInForce() throws Exception {
        // The empty list lets /balance run at first. The key appended to the file later overrides
        // it on reload, after which /balance gets the reply the server gives an unknown command.
        start("disabled_commands: []");
        Player sam = server.join("Sam");
        sam.chat("/balance");
        assertEquals("Your balance is $0.0.", last(sam));

        Path config = root.resolve("plugins/XDsUtils/config.yml");
        Files.writeString(config, Files.readString(config) + "disabled_commands: [balance]\n");
        op("Alex").chat("/xdsutils reload");
        server.tick();
        sam.chat("/balance");
        assertEquals("balance<--[HERE]", last(sam));
    }

    @Test
    void listsDisabledItemsAndCommandsSorted() throws Exception {
        // Items and commands given out of order come back sorted, and commands keep their leading
        // slash.
        start("disabled_items: [minecraft:tnt, minecraft:bedrock]", "disabled_commands: [/tp, /pl]");
        Player alex = op("Alex");
        alex.chat("/xdsutils disabled items");
        assertEquals("Disabled items: minecraft:bedrock, minecraft:tnt", last(alex));
        alex.chat("/xdsutils disabled commands");
        assertEquals("Disabled commands: /pl, /tp", last(alex));

        Player sam = server.join("Sam");
        sam.chat("/xdsutils disabled items");
        assertEquals("You do not have permission to perform this action!", last(sam));
    }

    @Test
    void emptyListsAndMissingSubcommand() throws Exception {
        start("disabled_items: []", "disabled_commands: []");
        Player alex = op("Alex");
        alex.chat("/xdsutils disabled items");
        assertEquals("There are no disabled items.", last(alex));
        alex.chat("/xdsutils disabled commands");
        assertEquals("There are no disabled commands.", last(alex));
        alex.chat("/xdsutils disabled");
        // A bare disabled falls back to the full usage line, and no backup is left running.
        assertEquals("/xdsutils <reload|backup [status]|web <code>|disabled <items|commands>|version>", last(alex));
        assertFalse(Main.backupManager.isRunning.get());
    }

    @Test
    void tabCompletionFollowsPermissions() throws Exception {
        start();
        var completer = Main.getInstance().getCommand("xdsutils").getTabCompleter();
        var command = Main.getInstance().getCommand("xdsutils");
        Player sam = server.join("Sam");
        // A plain player is offered only web and version, and an op gets all five in a fixed
        // order. After xdsutils.backup is granted, the player is offered status after backup.
        assertEquals(List.of("web", "version"), completer.onTabComplete(sam, command, "xdsutils", new String[]{""}));
        sam.setPermission("xdsutils.backup", true);
        assertEquals(List.of("reload", "backup", "disabled", "web", "version"), completer.onTabComplete(op("Alex"), command, "xdsutils", new String[]{""}));
        assertEquals(List.of("status"), completer.onTabComplete(sam, command, "xdsutils", new String[]{"backup", ""}));
        assertEquals(List.of("items", "commands"), completer.onTabComplete(server.getPlayer("Alex"), command, "xdsutils", new String[]{"disabled", ""}));
    }
}
