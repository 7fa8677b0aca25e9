/*
 * Exercises the shop GUI. One part is the server shop opened by /shop, where a left click on a
 * slot buys and a right click sells. The other is player shops made with /shop create, stocked and
 * priced by their owner through /shop edit and bought from by others through /shop view. Balances
 * and stock are seeded and read through Economy and Shops directly, so each test checks the GUI's
 * effect on those stores rather than only the chat replies.
 */
package dev.selvinor.xdsutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selvinor.xdsutils.databases.Economy;
import dev.selvinor.xdsutils.databases.Shops;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ShopTest extends PluginTest {

    /**
     * Sleeps 60 ms of wall-clock time before clicking, so consecutive purchases and sales made
     * through this helper are at least that far apart.
     */
    void click(Player p, int slot, ClickType type) throws InterruptedException {
        Thread.sleep(60);
        server.click(p, slot, type);
    }

    static double balance(Player p) {
        return Economy.getBalance(p.getUniqueId());
    }

    /**
     * containsAtLeast adds up every stack similar to one plain item of m across the inventory, so
     * a count split over several slots still matches.
     */
    static boolean has(Player p, Material m, int n) {
        return p.getInventory().containsAtLeast(new ItemStack(m), n);
    }

    @Test
    void serverShopBuysAndSells() throws Exception {
        // Worked example: the buyer starts with 150, and the diamond at slot 0 costs 100, leaving
        // 50. Selling at slot 1 takes all 16 bread and pays 20, giving 70. Stone at slot 2 names
        // neither amount nor cost, and buying it reports 1 for $0.
        start("shop_items: [{minecraft:diamond: {amount: 1, cost: 100, slot: 0}}, {minecraft:bread: {amount: 16, cost: 20, slot: 1}}, {minecraft:stone: {slot: 2}}]");
        Player sam = server.join("Buyer");
        Economy.addBalance(sam.getUniqueId(), 150);
        sam.getInventory().addItem(new ItemStack(Material.BREAD, 16));
        sam.chat("/shop");
        click(sam, 0, ClickType.LEFT);
        assertEquals("Bought 1 Diamond for $100", last(sam));
        assertEquals(50, balance(sam));
        assertTrue(has(sam, Material.DIAMOND, 1));

        click(sam, 1, ClickType.RIGHT);
        assertEquals("Sold 16 Bread for $20", last(sam));
        assertEquals(70, balance(sam));
        assertFalse(has(sam, Material.BREAD, 1));

        click(sam, 2, ClickType.LEFT);
        assertEquals("Bought 1 Stone for $0", last(sam));
    }

    @Test
    void serverShopRefusesWithoutMoneyOrItems() throws Exception {
        start();
        Player sam = server.join("Poor");
        // With 99 money and 15 bread, the buy at slot 0 and the sale at slot 1 of the default shop
        // are both refused, and balance and inventory stay as they were.
        Economy.addBalance(sam.getUniqueId(), 99);
        sam.getInventory().addItem(new ItemStack(Material.BREAD, 15));
        sam.chat("/shop");
        click(sam, 0, ClickType.LEFT);
        assertEquals("You don't have enough money!", last(sam));
        click(sam, 1, ClickType.RIGHT);
        assertEquals("You don't have enough of that item!", last(sam));
        assertEquals(99, balance(sam));
        assertFalse(has(sam, Material.DIAMOND, 1));
        assertTrue(has(sam, Material.BREAD, 15));
    }

    @Test
    void ownerStocksPricesAndTakesBackItems() throws Exception {
        start();
        Player olly = server.join("Olly");
        olly.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        olly.chat("/shop create Stall");
        assertEquals("Shop Stall created!", last(olly));
        olly.chat("/shop edit Stall");
        // This click lands on the owner's own inventory, not the shop. In edit mode it moves the
        // whole stack of 3 diamonds into the shop at a price of 10.0 and empties it from the
        // owner's inventory.
        server.click(olly, olly.getInventory(), 0, ClickType.LEFT);
        server.tick();
        assertEquals(new Shops.ShopItem("DIAMOND", 3, 10.0), Shops.getShopItems("Stall").values().iterator().next());
        assertFalse(has(olly, Material.DIAMOND, 1));

        // A left click on a stocked slot in edit mode asks for a price, and the owner's next chat
        // line is read as that price.
        server.click(olly, 0, ClickType.LEFT);
        assertEquals("Type new price for Diamond in chat:", last(olly));
        olly.chat("25");
        assertEquals("Set price to $25.0", last(olly));
        server.tick();
        // Each bad value needs a fresh click, because each prompt consumes one chat line. NaN and
        // Infinity are in the list because Java's number parsing accepts them as text, yet both
        // are refused and the price stays 25.0.
        for (String bad : new String[]{"-1", "abc", "NaN", "Infinity"}) {
            server.click(olly, 0, ClickType.LEFT);
            olly.chat(bad);
            assertEquals("Invalid price. Must be positive number.", last(olly));
            server.tick();
        }
        assertEquals(25.0, Shops.getShopItems("Stall").values().iterator().next().price());

        // A right click in edit mode takes the stack back, emptying the shop and returning all 3
        // diamonds.
        server.click(olly, 0, ClickType.RIGHT);
        assertTrue(Shops.getShopItems("Stall").isEmpty());
        assertTrue(has(olly, Material.DIAMOND, 3));
    }

    @Test
    void buyingFromAPlayerShopPaysTheOwner() throws Exception {
        start();
        Player olly = server.join("Seller");
        Player bea = server.join("Bea");
        olly.chat("/shop create Stall");
        // Worked example: 2 diamonds at 10 each, and the buyer has 15. The first buy leaves 5,
        // pays 10 to the owner and tells the owner. The second buy fails because 5 is under 10, so
        // 1 diamond stays in stock.
        Shops.addItem("Stall", "DIAMOND", 2, 10);
        Economy.addBalance(bea.getUniqueId(), 15);
        bea.chat("/shop view Stall");
        click(bea, 0, ClickType.LEFT);
        assertEquals(5, balance(bea));
        assertEquals(10, balance(olly));
        assertEquals("Bea has bought 1x Diamond for $10.0", last(olly));
        assertTrue(has(bea, Material.DIAMOND, 1));
        // After a tick the open view shows 1 left in slot 0, so the buyer's view follows the stock
        // after a purchase.
        server.tick();
        assertEquals(1, bea.getOpenInventory().getTopInventory().getItem(0).getAmount());

        click(bea, 0, ClickType.LEFT);
        assertEquals("You don't have enough money!", last(bea));
        assertEquals(1, Shops.getShopItems("Stall").values().iterator().next().amount());
    }

    @Test
    void onlyTheOwnerEditsOrDeletes() throws Exception {
        start();
        Player olly = server.join("Owner");
        Player bea = server.join("Other");
        olly.chat("/shop create Stall");
        Shops.addItem("Stall", "BREAD", 5, 10);
        Shops.addItem("Stall", "DIAMOND", 2, 10);
        // 35 stacks of 64 stone fill 35 of the 36 main inventory slots. The 5 bread still fit in
        // the last slot, but the 2 diamonds returned on delete are dropped into the world.
        olly.getInventory().addItem(new ItemStack(Material.STONE, 35 * 64));
        bea.chat("/shop edit Stall");
        assertEquals("You do not own this shop!", last(bea));
        bea.chat("/shop delete Stall");
        assertEquals("You do not own this shop!", last(bea));
        // The server shop's name is refused for a player shop.
        olly.chat("/shop create SHOP");
        assertEquals("That name is the server shop's.", last(olly));

        olly.chat("/shop delete Stall");
        assertEquals("Shop Stall has been deleted and all items returned.", last(olly));
        assertTrue(has(olly, Material.BREAD, 5));
        // Each world entity is cast to Item, so the check also proves the dropped diamonds are the
        // only entity there.
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 2)), olly.getWorld().getEntities().stream().map(e -> ((Item) e).getItemStack()).toList());
        assertTrue(Shops.getAllShops().isEmpty());
    }
}
