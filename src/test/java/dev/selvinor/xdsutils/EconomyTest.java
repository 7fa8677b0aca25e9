/*
 * Checks balances, bounties, the daily reward and persistence across a restart. It drives chat
 * commands and game events on the test server and reads the stores directly through the two
 * helpers. Several tests compare message counts before and after a command to show that a refused
 * command sends nothing.
 */
package dev.selvinor.xdsutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selvinor.xdsutils.databases.Bounties;
import dev.selvinor.xdsutils.databases.Economy;
import dev.selvinor.xdsutils.databases.Shops;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class EconomyTest extends PluginTest {

    static double bounty(Player p) {
        return Bounties.getBounty(p.getUniqueId());
    }

    static double balance(Player p) {
        return Economy.getBalance(p.getUniqueId());
    }

    @Test
    void balanceOwnAndOthers() throws Exception {
        start();
        Player alex = server.join("Alex");
        // The balance is seeded straight into the store. 25 is shown as 25.0 because the double is
        // concatenated.
        Economy.addBalance(alex.getUniqueId(), 25);
        alex.chat("/balance");
        assertEquals("Your balance is $25.0.", last(alex));

        Player sam = server.join("Sam");
        int before = sam.getMessages().size();
        sam.chat("/balance Alex");
        // Without xdsutils.economy.admin, asking for another player's balance sends no message, so
        // the count is unchanged.
        assertEquals(before, sam.getMessages().size());
        sam.setPermission("xdsutils.economy.admin", true);
        sam.chat("/balance Alex");
        assertEquals("Alex's balance is $25.0.", last(sam));
        sam.chat("/balance Nobody");
        assertEquals("Player not found.", last(sam));
    }

    @Test
    void adminSetsAddsRemovesAndGetsBounties() throws Exception {
        start();
        Player admin = op("Admin");
        Player sam = server.join("Sam");
        admin.chat("/bounty set Sam 100");
        // The set reply also reports the admin's own balance, which is 0.0 since nothing was
        // deposited for him.
        assertEquals("Sam's bounty is now $100.0. Your balance is now $0.0.", last(admin));
        admin.chat("/bounty add Sam 50");
        assertEquals("Sam's bounty is now $150.0.", last(admin));
        admin.chat("/bounty remove Sam 30");
        assertEquals("Sam's bounty is now $120.0.", last(admin));
        admin.chat("/bounty get Sam");
        assertEquals("Sam's bounty is $120.0.", last(admin));
        sam.chat("/bounty");
        assertEquals("Your current bounty is $120.0.", last(sam));

        int before = sam.getMessages().size();
        // Sam is not an op, so neither set nor get replies, and his bounty stays at 120.
        sam.chat("/bounty set Sam 999");
        sam.chat("/bounty get Admin");
        assertEquals(before, sam.getMessages().size());
        assertEquals(120, bounty(sam));
    }

    @Test
    void placingChargesTheSenderOnlyWhenAffordableAndPositive() throws Exception {
        start();
        Player alex = server.join("Alex");
        Player sam = server.join("Sam");
        Economy.addBalance(alex.getUniqueId(), 100);
        alex.chat("/bounty place Sam 40");
        assertEquals("Sam's bounty is now $40.0.", last(alex));
        assertEquals("Your bounty has been increased to $40.0.", last(sam));
        // Placing 40 from a balance of 100 leaves 60: the amount moves from the sender's balance
        // to the target's bounty, and the target is told.
        assertEquals(60, balance(alex));

        // 61 exceeds the remaining 60, 0 and -5 are not positive, and abc is not a number. None of
        // them changes either value, and the last one gets the usage line.
        alex.chat("/bounty place Sam 61");
        alex.chat("/bounty place Sam 0");
        alex.chat("/bounty place Sam -5");
        alex.chat("/bounty place Sam abc");
        assertEquals("Usage: /bounty place <player> <amount>", last(alex));
        assertEquals(40, bounty(sam));
        assertEquals(60, balance(alex));
        // A bid equal to the whole balance is accepted, bringing Alex to 0 and Sam to 100.
        alex.chat("/bounty place Sam 60");
        assertEquals(100, bounty(sam));
        assertEquals(0, balance(alex));
    }

    @Test
    void leaderboardShowsTopFiveHighestFirst() throws Exception {
        start();
        Player alex = server.join("Alex");
        alex.chat("/bounty leaderboard");
        assertEquals("No leaderboard data available.", last(alex));

        // Six bounties from 100 to 600 go straight into the store; the leaderboard has to cut them
        // to five.
        for (int i = 1; i <= 6; i++) Bounties.setBounty(server.join("P" + i).getUniqueId(), i * 100);
        int from = alex.getMessages().size();
        alex.chat("/bounty leaderboard");
        // Skips the three header lines and strips colours. What remains is five rows with
        // two-decimal amounts plus the footer; P1 with 100 is the one left out.
        List<String> rows = alex.getMessages().subList(from + 3, alex.getMessages().size()).stream().map(ChatColor::stripColor).toList();
        assertEquals(List.of("1. P6 - $600.00", "2. P5 - $500.00", "3. P4 - $400.00", "4. P3 - $300.00", "5. P2 - $200.00", "======================="), rows);
    }

    @Test
    void disabledBountiesDoNothing() throws Exception {
        // With enable_bounties false, neither the player form nor the admin form replies or
        // changes a bounty.
        start("enable_bounties: false");
        Player alex = op("Alex");
        int before = alex.getMessages().size();
        alex.chat("/bounty");
        alex.chat("/bounty set Alex 10");
        assertEquals(before, alex.getMessages().size());
        assertEquals(0, bounty(alex));
    }

    @Test
    void killingABigBountyPaysHalfToTheKiller() throws Exception {
        start();
        Player alex = server.join("Alex");
        Player sam = server.join("Sam");
        Bounties.setBounty(sam.getUniqueId(), 800);
        // After a direct kill on an 800 bounty, the killer gets 400 as balance and also a bounty
        // of 400, and the victim's bounty drops to 0.
        server.kill(sam, alex);
        assertEquals(400, bounty(alex));
        assertEquals(400, balance(alex));
        assertEquals(0, bounty(sam));
    }

    @Test
    void smallBountyArrowKillAndSelfKill() throws Exception {
        start();
        Player alex = server.join("Alex");
        Player sam = server.join("Sam");
        Bounties.setBounty(sam.getUniqueId(), 500);
        server.kill(sam, new Arrow(alex));
        // On a 500 bounty, Alex, who shot the arrow, is credited with a bounty of 50 but gets no
        // money, while Sam's bounty is still cleared.
        assertEquals(50, bounty(alex));
        assertEquals(0, balance(alex));
        assertEquals(0, bounty(sam));

        // Killing himself with his own arrow leaves Alex's bounty at 50.
        server.kill(alex, new Arrow(alex));
        assertEquals(50, bounty(alex));
    }

    @Test
    void dailyRewardPaysOncePerDay() throws Exception {
        start();
        Player sam = server.join("Sam");
        server.quit(sam);
        ZoneId zone = ZoneId.systemDefault();
        // Last played is set to noon yesterday in the system zone, so the next join falls on a new
        // day and pays 100.
        sam.setLastPlayed(LocalDate.now(zone).minusDays(1).atStartOfDay(zone).plusHours(12).toInstant().toEpochMilli());
        server.join("Sam");
        assertEquals(100, balance(sam));
        server.quit(sam);
        server.join("Sam");
        // A second rejoin on the same day pays nothing more, so the balance stays at 100.
        assertEquals(100, balance(sam));
    }

    @Test
    void moneyBountiesAndShopsSurviveRestart() throws Exception {
        start();
        Player alex = server.join("Alex");
        alex.chat("/shop create Stall");
        Economy.addBalance(alex.getUniqueId(), 70);
        Bounties.setBounty(alex.getUniqueId(), 30);
        // Stopping and then starting a new server over the same root must find the data again in
        // the database files.
        server.stop();

        server = org.bukkit.Server.start(root.toFile());
        assertEquals(70, balance(alex));
        assertEquals(30, bounty(alex));
        // The shop was created as 'Stall' but is stored under its normalized key, 'stall'.
        assertTrue(Shops.getAllShops().containsKey("stall"));
    }
}
