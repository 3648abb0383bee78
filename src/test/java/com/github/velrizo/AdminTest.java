/*
 * Drives the admin flows as an op named admin: listing a held or clicked stack with a price typed
 * in chat and a picked slot, creating a category from a chat name and the held icon, and the
 * panel's toggle, reprice and delete actions. Each test checks shops.yml and transactions.log
 * after the actions. The shop starts with five items, so new listings get ids 6 and then 7.
 */
package com.github.velrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Adding items and categories, and the admin panel. */
class AdminTest extends PluginTest {

    /**
     * Reloads shops.yml from disk on each call, so the assertions see what the plug-in saved.
     */
    private YamlConfiguration shopsFile() {
        return YamlConfiguration.loadConfiguration(data("shops.yml"));
    }

    @Test
    void addsTheHeldItemFromACategoryWithAPriceAndASlot() throws Exception {
        // Slot 11 of the main menu opens Weapons, and slot 22 there is the "+ Add Item" button.
        run("join admin op", "hold admin diamond 3", "cmd admin velrizo", "click admin 11");
        assertTrue(run("click admin 22").contains("Price in hearts - enter the value in chat."));
        String picker = run("tick 20", "chat admin 7", "tick 2");
        // The slot picker marks slot 0, which the Diamond Sword holds, as taken, so the item is
        // placed at 5.
        assertTrue(picker.contains("opens \"Place Item — Weapons\"") && picker.contains("[0] DIAMOND_SWORD x1 \"Diamond Sword\" | Already listed here."), picker);
        assertTrue(run("click admin 5").contains("You listed Diamond for 7 ❤!"));
        YamlConfiguration shops = shopsFile();
        assertEquals("DIAMOND", shops.getString("items.6.material"));
        assertEquals(3, shops.getInt("items.6.amount"));
        assertEquals(7, shops.getInt("items.6.price"));
        assertEquals(5, shops.getInt("items.6.slot"));
        assertTrue(read("transactions.log").contains("[SELL] admin listed Diamond for 7 hearts"));
        // Listing does not take the held stack: all three diamonds stay with the admin.
        assertEquals(3, count("admin", Material.DIAMOND));
    }

    @Test
    void addsFromTheAdminPanelOrTheOwnInventoryThroughTheCategoryPicker() throws Exception {
        run("join admin op", "hold admin emerald 2", "cmd admin velrizo admin");
        // Slot 5 of the admin panel starts a listing with no category yet, so a category picker
        // opens first, with Food at slot 1.
        String picker = run("click admin 5");
        assertTrue(picker.contains("opens \"Choose Category\"") && picker.contains("[1] GOLDEN_APPLE x1 \"Food\""), picker);
        run("click admin 1", "tick 20", "chat admin 4", "tick 2", "click admin 2");
        assertEquals("food", shopsFile().getString("items.6.category"));

        run("cmd admin velrizo", "click admin 11");
        // Clicking a stack in the admin's own inventory while a category is open lists that stack,
        // here the emerald, under Weapons.
        assertTrue(run("click admin inv 0").contains("Price in hearts"));
        run("tick 20", "chat admin 9", "tick 2", "click admin 3");
        assertEquals("weapons", shopsFile().getString("items.7.category"));
        assertEquals("EMERALD", shopsFile().getString("items.7.material"));
    }

    @Test
    void aBadPriceOrCancelDiscardsTheItem() {
        run("join admin op", "hold admin diamond", "cmd admin velrizo", "click admin 11", "click admin 22", "tick 20");
        // A non-numeric price is refused with a message.
        assertTrue(run("chat admin abc").contains("Please enter a valid price (number > 0)."));
        run("cmd admin velrizo", "click admin 11", "click admin 22", "tick 20");
        String out = run("chat admin cancel", "tick 2");
        // Typing "cancel" ends the prompt and is not broadcast as chat.
        assertTrue(out.contains("Input cancelled.") && !out.contains("<admin> cancel"), out);
        assertFalse(run("tick 20").contains("Place Item"));
        // Neither attempt added an item, so the five listings remain.
        assertEquals(5, plugin.getShopManager().getItems().size());
    }

    @Test
    void createsACategoryWithTheHeldIcon() throws Exception {
        // The chat name "Rare Items" becomes the id rare_items, and clicking slot 4 in the next
        // view sets the category's slot in the main menu.
        run("join admin op", "hold admin diamond", "cmd admin velrizo admin", "click admin 7", "tick 20", "chat admin Rare Items", "tick 2");
        assertTrue(run("click admin 4").contains("Category rare_items created!"));
        YamlConfiguration shops = shopsFile();
        assertEquals("DIAMOND", shops.getString("categories.rare_items.material"));
        assertEquals(4, shops.getInt("categories.rare_items.slot"));
        assertTrue(read("transactions.log").contains("[ADMIN] admin created category: rare_items (icon: DIAMOND, slot: 4)"));
        assertTrue(run("join alice", "cmd alice velrizo").contains("[4] DIAMOND x1 \"Rare Items\""));
    }

    @Test
    void panelTogglesRepricesAndDeletesItemsAndCategories() throws Exception {
        run("join admin op", "cmd admin velrizo admin");
        assertTrue(run("click admin 9").contains("Item Diamond Sword disabled."));
        run("click admin 10 middle", "tick 20");
        assertTrue(run("chat admin 9", "tick 2").contains("Changes saved."));
        assertTrue(run("click admin 11 shift").contains("Shop item 3 deleted."));
        // Only item 3 is deleted by hand, yet items.4 must be gone too, so deleting food takes
        // item 4 with it.
        assertTrue(run("click admin 46 shift").contains("Category food deleted."));
        // Slot 1 saves and slot 3 reloads before the file is read below.
        assertTrue(run("click admin 1").contains("Changes saved."));
        assertTrue(run("click admin 3").contains("All configuration files reloaded."));

        YamlConfiguration shops = shopsFile();
        assertFalse(shops.getBoolean("items.1.enabled", true));
        assertEquals(9, shops.getInt("items.2.price"));
        assertFalse(shops.contains("items.3") || shops.contains("items.4") || shops.contains("categories.food"));
        String log = read("transactions.log");
        assertTrue(log.contains("admin deleted item: 3") && log.contains("admin deleted category: food"), log);
    }
}
