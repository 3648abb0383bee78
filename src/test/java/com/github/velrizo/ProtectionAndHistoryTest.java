/*
 * Checks that shop views keep their items against clicks and drags and close once the viewer is
 * banned. Also checks that purchase history, its running total and the transaction log outlive a
 * restart.
 */
package com.github.velrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Protected shop views, and the history and log that outlive a restart. */
class ProtectionAndHistoryTest extends PluginTest {

    @Test
    void clicksAndDragsInShopViewsMoveNothingAndTheBannedAreClosedOut() {
        run("join alice", "hold alice diamond", "cmd alice velrizo", "click alice 13");
        // Clicks the hearts display at 26, drags, then clicks a stack in alice's own inventory,
        // which is refused for lack of sell permission.
        String out = run("click alice 26", "drag alice", "click alice inv 0");
        assertFalse(out.contains("picks up"), out);
        assertTrue(out.contains("[alice] drag cancelled") && out.contains("You don't have permission to sell items."), out);
        assertEquals(1, count("alice", Material.DIAMOND));
        assertTrue(player("alice").getOpenInventory().getTopInventory().getItem(26) != null);

        // A ban granted while the view is open closes the Food view on the next click.
        String banned = run("perm alice velrizo.ban", "click alice 0");
        assertTrue(banned.contains("[alice] closes \"Food\"") && banned.contains("You are banned from using the shop."), banned);
        assertTrue(player("alice").getOpenInventory() == null);
    }

    @Test
    void historyKeepsTheNewestEntriesAndTheTotalAcrossARestart() throws Exception {
        config("history.max-entries-per-player", 2);
        config("purchase.confirm-enabled", false);
        run("join alice");
        // With confirmation off, slot 1 of Food buys four Ender Pearls for one heart at once.
        for (int i = 0; i < 3; i++) run("cmd alice velrizo", "click alice 13", "click alice 1");
        restart();
        run("join alice");

        YamlConfiguration history = YamlConfiguration.loadConfiguration(data("history.yml"));
        String uuid = player("alice").getUniqueId().toString();
        assertEquals(2, history.getMapList(uuid).size());
        // Only the newest two entries are kept, but the total counts all three purchases.
        assertEquals(3, history.getLong(uuid + "_total"));
        assertTrue(run("papi alice %velrizo_total_spent%").contains("[alice] 3"));
        // split with a limit of -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences.
        assertEquals(2, run("cmd alice velrizo history").split("4x Ender Pearl \\| 1 ❤", -1).length - 1);
        assertEquals(3, read("transactions.log").split("alice bought 4x Ender Pearl for 1 hearts", -1).length - 1);
    }
}
