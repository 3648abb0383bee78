/*
 * Checks the shop's rules on the running plug-in: heart limits through the LifeStealZ hook,
 * shops.yml loading and saving, Base64 item storage, colour stripping and where categories land in
 * the main menu.
 */
package com.github.velrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.velrizo.hook.LifeStealZHook;
import com.github.velrizo.shop.ShopManager;
import com.github.velrizo.util.ColorUtil;
import com.github.velrizo.util.ItemBuilder;
import com.github.velrizo.util.ItemSerializer;

import java.util.Base64;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules the shop rests on: hearts, shop loading and saving, stored items, menu layout. */
class RulesTest extends PluginTest {

    @Test
    void heartsNeverDropUnderOneNorRiseOverTheMaximum() {
        run("join alice");
        LifeStealZHook hook = plugin.getLifeStealZHook();
        // A new player has 10 hearts. Taking 10 would leave 0, which is under minHearts 1, so the
        // call is refused; taking 9 leaves 1.
        assertFalse(hook.removeHearts(player("alice"), 10));
        assertTrue(hook.removeHearts(player("alice"), 9));
        assertEquals(1, hearts("alice"));
        // 1 + 50 = 51, so the expected 20 shows the result is capped at maxHearts rather than
        // refused.
        hook.addHearts(player("alice"), 50);
        assertEquals(20, hearts("alice"));
        // An id that LifeStealZ never saw reads as the default of 10.
        assertEquals(10, hook.getHearts(UUID.randomUUID()));
    }

    @Test
    void loadingRoundsSizesAndFallsBackForUnknownCategoriesAndMaterials() throws Exception {
        // Sizes 20, 60 and 0 should become 27 (the next multiple of 9), 54 and 9. Water is not an
        // item, so it counts as an unknown material.
        shops("categories:\n  a:\n    size: 20\n  b:\n    size: 60\n  c:\n    size: 0\n"
                + "items:\n  '3':\n    material: NOT_A_MATERIAL\n    category: nowhere\n  '10':\n    material: water\n    category: b\n");
        ShopManager shops = plugin.getShopManager();
        assertEquals(27, shops.getCategory("a").getSize());
        assertEquals(54, shops.getCategory("b").getSize());
        assertEquals(9, shops.getCategory("c").getSize());
        // An unknown category falls back to the first one, a, and an unknown material falls back
        // to STONE.
        assertEquals("a", shops.getItem("3").getCategory());
        assertEquals(Material.STONE, shops.getItem("3").getMaterial());
        assertEquals(Material.STONE, shops.getItem("10").getMaterial());
        // The new id is one above the highest id, 10, not the count of items.
        assertEquals("11", shops.generateId());
    }

    @Test
    void savedShopsReloadWithTheirCategoriesAndItems() throws Exception {
        // The assertions after the restart show that these steps add the held diamond as item 6,
        // priced 6 by the chat line, at slot 7.
        run("join admin op", "hold admin diamond", "cmd admin velrizo", "click admin 11", "click admin 22", "tick 20", "chat admin 6", "tick 2", "click admin 7");
        restart();
        ShopManager shops = plugin.getShopManager();
        assertEquals(3, shops.getCategories().size());
        assertEquals("velrizo.category.vip", shops.getCategory("vip").getPermission());
        assertEquals(6, shops.getItems().size());
        assertEquals(7, shops.getItem("6").getSlot());
        assertEquals(2, shops.getItem("5").getCommands().size());
        String view = run("join admin op", "cmd admin velrizo", "click admin 11");
        assertTrue(view.contains("[7] DIAMOND x1 \"Diamond\" | Amount: 1 | Price: 6 ❤"), view);
    }

    @Test
    void storedItemsKeepTheirMetaAndBadTextGivesNull() {
        ItemStack item = new ItemBuilder(Material.DIAMOND_SWORD).name("&cExcalibur").lore("&7Sharp", "&8Old").glow(true).build();
        item.setAmount(1);
        assertEquals(item, ItemSerializer.fromBase64(ItemSerializer.toBase64(item)));
        // Text that is not Base64, and Base64 that holds no stored item, both give null.
        assertNull(ItemSerializer.fromBase64("not base64 at all!"));
        assertNull(ItemSerializer.fromBase64(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3})));
    }

    @Test
    void strippedTextKeepsNoColourCodes() {
        // Stacked codes such as &l&7 are removed as well.
        assertEquals("Sharp sword", ColorUtil.strip("&cSharp &l&7sword"));
    }

    @Test
    void categoriesWithoutASlotInsideTheMenuAreCentredAndOpen() throws Exception {
        // The slot 40 given for second lies outside the menu, so both categories are placed by
        // order, at 11 and 12.
        shops("categories:\n  first:\n    order: 1\n  second:\n    order: 2\n    slot: 40\n");
        String menu = run("join alice", "cmd alice velrizo");
        assertTrue(menu.contains("[11] CHEST x1 \"first\"") && menu.contains("[12] CHEST x1 \"second\""), menu);
        assertTrue(run("click alice 12").contains("opens \"second\""));
    }
}
