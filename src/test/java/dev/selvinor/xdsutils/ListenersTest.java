/*
 * Tests the plugin's listeners end to end on the test server: join, first-join and leave messages,
 * chat censoring and formatting, disabled commands and disabled items. Most tests start the plugin
 * with config lines overriding the defaults, then compare the last messages a player received. The
 * blocked helper probes the routes by which a disabled item can reach a player and reports which
 * of them were stopped.
 */
package dev.selvinor.xdsutils;

import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.WHITE;
import static org.bukkit.ChatColor.YELLOW;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ListenersTest extends PluginTest {

    static String raw(Player player) {
        List<String> messages = player.getMessages();
        // Unlike last, which as its uses show compares text without colours, this keeps colour
        // codes and gives null when no message has arrived.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Joins Sam for the first time, lets him leave and come back; returns what Kim saw. */
    List<String> joinLeaveRejoin() {
        Player kim = server.join("Kim");
        server.quit(server.join("Sam"));
        server.join("Sam");
        List<String> seen = kim.getMessages();
        // Kim joined before Sam, so her last three messages are Sam's first join, his leave and
        // his rejoin, in that order.
        return seen.subList(seen.size() - 3, seen.size());
    }

    @Test
    void joinFirstJoinAndLeaveMessagesFromConfig() throws Exception {
        start();
        // With the defaults, the first join gets a gold welcome, and the leave and rejoin get
        // yellow lines.
        assertEquals(List.of(GOLD + "Welcome Sam to the server!", YELLOW + "Sam left the game", YELLOW + "Sam joined the game"), joinLeaveRejoin());
    }

    @Test
    void serverMessagesWhenCustomOnesAreOff() throws Exception {
        start("enable_custom_join_message: false", "enable_first_join_message: false", "enable_custom_leave_message: false");
        // With the custom messages off, the server's uncoloured lines come through, and the first
        // join shows the ordinary join text.
        assertEquals(List.of("Sam joined the game", "Sam left the game", "Sam joined the game"), joinLeaveRejoin());
    }

    /**
     * Method 1 replaces each caught word with one asterisk per letter (7 for BadWord, 9 for
     * baaadword), and method 2 removes the words but keeps the spaces. Method 3 drops the whole
     * line, so Kim's last message is null, matching the empty CSV value.
     */
    @ParameterizedTest
    @CsvSource({"1, 'no ******* or *********'", "2, 'no  or '", "3,"})
    void chatIsCensoredAndFormatted(int method, String shown) throws Exception {
        start("censor_method: " + method);
        Player sam = server.join("Sam"), kim = server.join("Kim");
        kim.getMessages().clear();
        sam.chat("no BadWord or baaadword");
        // The sender is told of the censoring under every method, even when the line is still
        // shown.
        assertTrue(sam.getMessages().contains(ChatColor.RED + "Your message was censored!"));
        assertEquals(shown == null ? null : GRAY + "Sam" + WHITE + ": " + shown, raw(kim));
        sam.chat("all fine");
        // A clean line is shown as a gray name, a white colon and the text unchanged.
        assertEquals(GRAY + "Sam" + WHITE + ": all fine", raw(kim));
    }

    @Test
    void disabledCommandsAreBlockedAndHiddenUnlessBypassed() throws Exception {
        // The two entries show that a listed command is matched with or without a leading slash
        // and in any case: '/pl' blocks /pl and 'Balance' blocks /BALANCE.
        start("disabled_commands: [/pl, Balance]");
        server.dispatchCommand(server.getConsoleSender(), "op Alex");
        Player sam = server.join("Sam"), alex = server.join("Alex");
        sam.chat("/pl");
        // A blocked command is answered like an unknown one, echoing the input followed by the
        // <--[HERE] marker.
        assertEquals("pl<--[HERE]", last(sam));
        sam.chat("/BALANCE Sam");
        assertEquals("BALANCE Sam<--[HERE]", last(sam));
        List<String> messages = sam.getMessages();
        assertEquals("Unknown or incomplete command, see below for error", ChatColor.stripColor(messages.get(messages.size() - 2)));
        // Besides being blocked, the command is dropped from the non-op's command list, while
        // other commands such as heal stay listed.
        assertFalse(sam.getCommandList().contains("balance"));
        assertTrue(sam.getCommandList().contains("heal"));

        // Alex was made op before joining, so the same disabled command runs for him and stays
        // listed.
        alex.chat("/balance");
        assertEquals("Your balance is $0.0.", last(alex));
        assertTrue(alex.getCommandList().contains("balance"));
    }

    static ItemStack bedrock() {
        return new ItemStack(Material.BEDROCK);
    }

    /** Names the ways a disabled item gets handed to the player that removed or blocked it. */
    String blocked(Player p) {
        // Each probe appends its label only when the bedrock was removed or the action was
        // stopped, so the result names exactly the routes that blocked it.
        StringBuilder s = new StringBuilder();
        if (server.craft(p, bedrock()).getResult() == null) s.append("craft ");
        if (server.smith(p, bedrock()).getResult() == null) s.append("smith ");
        // A dropped item that is already dead was removed as it spawned.
        if (server.dropItem(p.getLocation(), bedrock()).isDead()) s.append("spawn ");
        Item ground = new Item(p.getLocation(), bedrock());
        // Pickup counts as blocked only when the pickup fails and the ground item is removed as
        // well.
        if (!server.pickUp(p, ground) && ground.isDead()) s.append("pickup ");
        Inventory chest = server.createInventory(null, 9, "Chest");
        chest.setItem(0, bedrock());
        chest.setItem(1, new ItemStack(Material.STONE));
        p.openInventory(chest);
        // Opening the chest must remove the bedrock but leave the stone.
        if (chest.getItem(0) == null && chest.getItem(1) != null) s.append("container ");
        p.closeInventory();
        PlayerInventory inv = p.getInventory();
        inv.clear();
        inv.setItem(2, bedrock());
        server.hold(p, 2);
        if (inv.getItem(2) == null) s.append("hold ");
        inv.setItemInMainHand(bedrock());
        if (server.swapHands(p).isCancelled()) s.append("swap ");
        inv.clear();
        p.getOpenInventory().setCursor(bedrock());
        // Slot 40 of a player inventory is the off-hand slot; a left-click placing bedrock from
        // the cursor there must be cancelled.
        if (server.click(p, inv, 40, ClickType.LEFT).isCancelled()) s.append("offhand ");
        p.getOpenInventory().setCursor(null);
        inv.clear();
        inv.setItem(20, bedrock());
        inv.setItem(21, new ItemStack(Material.STONE));
        server.tick(20);
        // After 20 ticks a periodic sweep must have cleared the bedrock from slot 20 while the
        // stone in slot 21 stays.
        if (inv.getItem(20) == null && inv.getItem(21) != null) s.append("sweep");
        return s.toString().trim();
    }

    @Test
    void disabledItemsAreRemovedEverywhereUnlessBypassed() throws Exception {
        start();
        Player sam = server.join("Sam"), alex = op("Alex");
        sam.getMessages().clear();
        assertEquals("craft smith spawn pickup container hold swap offhand sweep", blocked(sam));
        String removed = "A disabled item has been removed from your inventory!";
        // Six messages reach Sam, three of them the generic removal notice. The container, swap
        // and off-hand probes use their own wording, and three of the blocked routes send nothing.
        assertEquals(List.of(removed, "Disabled items have been removed from this container!", removed,
                "A disabled item cannot be moved to your off hand!", "A disabled item cannot be placed in your off hand!", removed),
                sam.getMessages().stream().map(ChatColor::stripColor).toList());
        // For the op, only the spawn removal still applies.
        assertEquals("spawn", blocked(alex));
        // An item that is not disabled still crafts normally.
        assertNotNull(server.craft(sam, new ItemStack(Material.STONE)).getResult());
    }

    @Test
    void disableMethodOneOnlyStopsCraftingAndSmithing() throws Exception {
        // With disable_method 1, only crafting and smithing are stopped; the other routes let the
        // bedrock through.
        start("disable_method: 1");
        assertEquals("craft smith", blocked(server.join("Sam")));
    }
}
