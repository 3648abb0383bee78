/*
 * Browses categories and buys from them, then checks each rule a purchase depends on. The rules
 * covered are confirmation, slot placement, paging, owner credit, shift-click bundles, command
 * rewards, heart limits, a full inventory and items disabled mid-view. Hearts are read through the
 * LifeStealZ API and stacks are counted in the player's storage slots. Most players start with 10
 * hearts.
 */
package com.github.velrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Browsing and buying, then the rules a purchase rests on. */
class PurchaseTest extends PluginTest {

    @Test
    void categoryShowsItsItemsControlsAndPages() throws Exception {
        String view = run("join admin op", "cmd admin velrizo", "click admin 11");
        // Item slots show amount and price in the lore. The admin also sees "+ Add Item" at 22,
        // and everyone sees the hearts display at 26.
        assertTrue(view.contains("[0] DIAMOND_SWORD x1 \"Diamond Sword\" | Amount: 1 | Price: 5 ❤"), view);
        assertTrue(view.contains("[22] EMERALD x1 \"+ Add Item\"") && view.contains("[26] RED_DYE x1 \"❤ Your Hearts: 10\""), view);
        // Slot 18 goes back to the main menu.
        assertTrue(run("click admin 18").contains("opens \"SHOP\""));

        StringBuilder yaml = new StringBuilder("categories:\n  big:\n    slot: 0\n    size: 18\nitems:\n");
        // Ten items go in slots 0 to 9; the tenth is a BOW so it can be found on page two.
        for (int i = 1; i <= 10; i++) yaml.append("  '").append(i).append("':\n    material: ").append(i == 10 ? "BOW" : "STONE").append("\n    slot: ").append(i - 1).append("\n    category: big\n");
        shops(yaml.toString());
        String first = run("cmd admin velrizo", "click admin 0");
        // A size of 18 holds nine items per page here. Slot 9 overflows to page two, and Next sits
        // at 16.
        assertTrue(first.contains("opens \"big (1/2)\"") && first.contains("[16] ARROW x1 \"Next Page →\""), first);
        String second = run("click admin 16");
        // Item slot 9 lands at position 0 of page two, and Previous sits at 10.
        assertTrue(second.contains("opens \"big (2/2)\"") && second.contains("[0] BOW") && second.contains("[10] ARROW x1 \"← Previous Page\""), second);
        assertTrue(run("click admin 10").contains("opens \"big (1/2)\""));
    }

    @Test
    void confirmedPurchaseTakesHeartsGivesTheItemAndRecordsIt() throws Exception {
        run("join alice", "cmd alice velrizo", "click alice 11");
        String confirm = run("click alice 0");
        // The confirm view shows the item at 13 with its amount and price. Confirm is at 11.
        assertTrue(confirm.contains("opens \"Confirm Purchase\"") && confirm.contains("[13] DIAMOND_SWORD x1 \"Diamond Sword\" | Amount: 1 | Price: 5 ❤"), confirm);
        String bought = run("click alice 11");
        assertTrue(bought.contains("[alice] ❤ VelriZo » You purchased 1x Diamond Sword for 5 ❤!"), bought);
        assertTrue(bought.contains("[alice] sound ENTITY_PLAYER_LEVELUP"), bought);
        // 10 hearts minus the price of 5 leaves 5.
        assertEquals(5, hearts("alice"));
        assertEquals(1, count("alice", Material.DIAMOND_SWORD));
        // The history entry and the log line record the balance after payment.
        assertTrue(read("history.yml").contains("item: 1x Diamond Sword"));
        assertTrue(read("transactions.log").contains("[PURCHASE] alice bought 1x Diamond Sword for 5 hearts (now: 5)"));
    }

    @Test
    void anItemWithoutASlotIsBoughtWhereItIsDrawn() throws Exception {
        // m1 and m2 have no slot and m3 is fixed at 5.
        shops("categories:\n  misc:\n    display-name: \"&eMisc\"\n    material: PAPER\n    slot: 13\nitems:\n"
                + "  m1: {material: PAPER, amount: 8, price: 1, category: misc}\n  m2: {material: BREAD, amount: 4, price: 2, category: misc}\n"
                + "  m3: {material: STONE, amount: 64, price: 3, slot: 5, category: misc}\n");
        String confirm = run("join ann", "cmd ann velrizo", "click ann 13", "click ann 1");
        // BREAD is drawn at slot 1, and clicking that slot buys bread, not what slot 1 would be by
        // key.
        assertTrue(confirm.contains("[13] BREAD x4"), confirm);
        run("click ann 11");
        // 10 hearts minus 2 for the bread.
        assertEquals(8, hearts("ann"));
        assertEquals(4, count("ann", Material.BREAD));
    }

    @Test
    void cancelReturnsToTheCategoryAndNoConfirmBuysAtOnce() throws Exception {
        String cancelled = run("join alice", "cmd alice velrizo", "click alice 11", "click alice 1", "click alice 15");
        // Cancel at 15 prints its message and then reopens Weapons. No hearts are taken.
        assertTrue(cancelled.lastIndexOf("opens \"Weapons\"") > cancelled.indexOf("Purchase cancelled."), cancelled);
        assertEquals(10, hearts("alice"));

        config("purchase.confirm-enabled", false);
        // With confirmation off, clicking the Bow buys it at once: 10 − 3 = 7.
        assertTrue(run("cmd alice velrizo", "click alice 11", "click alice 1").contains("You purchased 1x Bow for 3 ❤!"));
        assertEquals(7, hearts("alice"));
    }

    @Test
    void saleCreditsTheListingsOwner() throws Exception {
        run("join alice", "join bob");
        shops("categories:\n  market:\n    slot: 0\nitems:\n  '1':\n    material: DIAMOND\n    price: 4\n    slot: 0\n    category: market\n    owner: "
                + player("bob").getUniqueId() + "\n");
        run("cmd alice velrizo", "click alice 0", "click alice 0", "click alice 11");
        assertEquals(6, hearts("alice"));
        // alice pays 4 (10 → 6) and bob, as the listing's owner, receives them (10 → 14).
        assertEquals(14, hearts("bob"));
        assertTrue(run("papi bob %velrizo_items_listed%").contains("[bob] 1"));
    }

    @Test
    void shiftClickBuysAsManyBundlesAsFitOneStackAndAreAffordable() throws Exception {
        run("join alice", "cmd alice velrizo", "click alice 13");
        // Golden apples come in bundles of 4 for 2 hearts. Shift-click takes four bundles: 16
        // apples for 8 hearts.
        assertTrue(run("click alice 0 shift").contains("Amount: 16 | Price: 8 ❤"));
        run("click alice 11");
        assertEquals(16, count("alice", Material.GOLDEN_APPLE));
        // 10 − 8 = 2 hearts left.
        assertEquals(2, hearts("alice"));

        run("join bob", "cmd bob velrizo", "click bob 13");
        // Ender Pearls come in bundles of 4 for 1 heart. Four bundles make 16 for 4.
        assertTrue(run("click bob 1 shift").contains("Amount: 16 | Price: 4 ❤"));
        run("hearts bob 3");
        Thread.sleep(2100); // the hook keeps a balance for two seconds
        String refused = run("click bob 11");
        // The price is checked again at confirm against the fresh balance of 3.
        assertTrue(refused.contains("You need 4 ❤ but only have 3 ❤."), refused);
    }

    @Test
    void commandRewardRunsItsCommandsAsTheConsole() {
        String out = run("join alice", "perm alice velrizo.category.vip", "cmd alice velrizo", "click alice 15", "click alice 0", "click alice 11");
        assertTrue(out.contains("[console] issued server command: /give alice diamond 5"), out);
        // The placeholders are filled: the player, the item name, the price 3, and the hearts left
        // after paying (10 − 3 = 7).
        assertTrue(out.contains("[console] issued server command: /say alice bought Nether Star for 3 hearts and has 7 left"), out);
        // A command reward hands over no item.
        assertEquals(0, count("alice", Material.NETHER_STAR));
        assertEquals(7, hearts("alice"));
    }

    @Test
    void refusesWithoutEnoughHeartsOrBelowTheMinimum() {
        String poor = run("join alice", "hearts alice 4", "cmd alice velrizo", "click alice 11", "click alice 0");
        // With 4 hearts against a price of 5, the click on the item is refused before any confirm
        // view opens.
        assertTrue(poor.contains("You need 5 ❤ but only have 4 ❤.") && poor.contains("sound ENTITY_VILLAGER_NO"), poor);
        String atMinimum = run("join bob", "hearts bob 5", "cmd bob velrizo", "click bob 11", "click bob 0");
        // bob has exactly the price, but paying would take him below the minimum.
        assertTrue(atMinimum.contains("you'd drop below the minimum heart limit"), atMinimum);
        assertEquals(0, count("bob", Material.DIAMOND_SWORD));
    }

    @Test
    void allowingPurchasesBelowTheMinimumLetsThemThrough() throws Exception {
        // A LifeStealZ minimum of 5 only takes effect after a restart.
        Files.writeString(folder.resolve("plugins/LifeStealZ/config.yml"), "minHearts: 5\nmaxHearts: 20\n");
        restart();
        // 8 − 5 = 3, which is below 5, so the purchase is refused.
        assertTrue(run("join alice", "hearts alice 8", "cmd alice velrizo", "click alice 11", "click alice 0").contains("below the minimum"));
        config("purchase.allow-purchase-below-minimum-hearts", true);
        run("cmd alice velrizo", "click alice 11", "click alice 0", "click alice 11");
        // Once the setting allows it, the same purchase goes through: 8 − 5 = 3.
        assertEquals(3, hearts("alice"));
    }

    @Test
    void fullInventoryDropsTheItemOrCancelsByTheSetting() throws Exception {
        run("join alice");
        // 36 stacks of 64 stone fill every storage slot.
        player("alice").getInventory().addItem(new ItemStack(Material.STONE, 36 * 64));
        String dropped = run("cmd alice velrizo", "click alice 11", "click alice 0", "click alice 11");
        assertTrue(dropped.contains("[world] dropped DIAMOND_SWORD x1 at alice's feet"), dropped);
        assertTrue(dropped.contains("Your inventory is full! The item was dropped at your feet."), dropped);
        // The dropped item is still paid for: 10 − 5 = 5.
        assertEquals(5, hearts("alice"));

        config("purchase.full-inventory-behavior", "cancel");
        String cancelled = run("cmd alice velrizo", "click alice 11", "click alice 1", "click alice 11");
        assertTrue(cancelled.contains("Your inventory is full. Purchase cancelled."), cancelled);
        // In cancel mode the Bow is refused and no hearts are taken.
        assertEquals(5, hearts("alice"));
    }

    @Test
    void anItemDisabledWhileShownCannotBeBought() {
        // Slot 9 of the admin panel disables item 1 while alice's Weapons view still shows it.
        run("join alice", "join admin op", "cmd alice velrizo", "click alice 11", "cmd admin velrizo admin", "click admin 9");
        String out = run("click alice 0");
        // The click finds the item disabled, so no confirm view opens and no hearts move.
        assertFalse(out.contains("Confirm Purchase"), out);
        assertEquals(10, hearts("alice"));
    }
}
