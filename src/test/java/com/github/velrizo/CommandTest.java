/*
 * Runs /velrizo and its subcommands as players, an op and the console, and checks the printed
 * replies. It covers the main menu filtered by category permission, refusals for banned players
 * and the console, reload of every file, give, history, help and tab completion. Heart totals and
 * inventory counts confirm what give and purchases hand over.
 */
package com.github.velrizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** /velrizo and its subcommands. */
class CommandTest extends PluginTest {

    /**
     * Opens the shop, then Weapons, then the Diamond Sword at slot 0, then confirms at 11. The
     * string is split on "|" because run takes separate lines.
     */
    private static final String BUY_SWORD = "cmd alice velrizo|click alice 11|click alice 0|click alice 11";

    @Test
    void shopShowsTheCategoriesThePlayerMaySee() {
        String menu = run("join alice", "cmd alice velrizo");
        // The Weapons icon counts its two items in its lore.
        assertTrue(menu.contains("[11] DIAMOND_SWORD x1 \"Weapons\" | Items: 2"), menu);
        assertTrue(menu.contains("[13] GOLDEN_APPLE x1 \"Food\""), menu);
        assertFalse(menu.contains("VIP"), menu);
        // VIP stays hidden until velrizo.category.vip is granted.
        assertTrue(run("perm alice velrizo.category.vip", "cmd alice velrizo").contains("[15] NETHER_STAR x1 \"VIP\""));
    }

    @Test
    void shopRefusesTheBannedAndTheConsole() {
        assertTrue(run("join bob", "perm bob velrizo.ban", "cmd bob velrizo").contains("[bob] ❤ VelriZo » You are banned from using the shop."));
        // The console is not a player, so it gets the permission message.
        assertTrue(run("cmd console velrizo").contains("[console] ❤ VelriZo » You don't have permission to use the shop."));
    }

    @Test
    void reloadRereadsConfigMessagesShopsAndLogSettings() throws Exception {
        Files.writeString(data("messages.yml").toPath(), "prefix: \"[Shop] \"\n");
        // A category given only a slot falls back to a CHEST icon and to its id as its name, as
        // the menu check below shows.
        Files.writeString(data("shops.yml").toPath(), "categories:\n  tools:\n    slot: 4\nitems:\n  '1':\n    material: DIAMOND_SWORD\n    price: 2\n    slot: 0\n    category: tools\n");
        // Each config call saves and reloads, so the last reload also picks up both files written
        // above.
        config("logging.file", "logs/shop.log");
        config("gui.shop-title", "&0Heart Shop");
        String menu = run("join alice", "cmd alice velrizo");
        assertTrue(menu.contains("opens \"Heart Shop\""), menu);
        assertTrue(menu.contains("[4] CHEST x1 \"tools\""), menu);
        // The new prefix replaces the default one, and the price of 2 comes from the rewritten
        // shops.yml.
        assertTrue(run("click alice 4", "click alice 0", "click alice 11").contains("[alice] [Shop] You purchased 1x Diamond Sword for 2 ❤!"));
        assertTrue(read("logs/shop.log").contains("alice bought 1x Diamond Sword for 2 hearts"));
    }

    @Test
    void giveHandsOverItemsOrRunsCommandsFree() {
        String out = run("join admin op", "join alice", "cmd admin velrizo give alice 3");
        assertTrue(out.contains("[admin] ❤ VelriZo » Gave 3 to alice."), out);
        // Item 3 is a stack of four golden apples.
        assertEquals(4, count("alice", Material.GOLDEN_APPLE));
        // Item 5 is a command reward: its command runs as the console, and no hearts are taken, so
        // alice keeps 10.
        assertTrue(run("cmd admin velrizo give alice 5").contains("[console] issued server command: /give alice diamond 5"));
        assertEquals(10, hearts("alice"));
        // Without the item argument, the give usage line is printed.
        assertTrue(run("cmd admin velrizo give alice").contains("[admin] /velrizo give <player> <item> - Give a shop reward"));
        assertTrue(run("cmd admin velrizo give nobody 1").contains("Player nobody not found."));
        assertTrue(run("cmd admin velrizo give alice 99").contains("Shop item 99 not found."));
        assertTrue(run("cmd alice velrizo give alice 1").contains("You don't have permission to access the admin panel."));
    }

    @Test
    void historyListsPurchasesNewestFirst() throws Exception {
        assertTrue(run("join alice", "cmd alice velrizo history").contains("You haven't purchased anything yet."));
        run(BUY_SWORD.split("\\|"));
        run("cmd alice velrizo", "click alice 11", "click alice 1", "click alice 11");
        String history = run("cmd alice velrizo history");
        int bow = history.indexOf("| 1x Bow | 3 ❤");
        int sword = history.indexOf("| 1x Diamond Sword | 5 ❤");
        // The Bow, bought last, must appear before the Diamond Sword.
        assertTrue(bow > 0 && sword > bow, history);

        config("history.enabled", false);
        assertTrue(run("cmd alice velrizo history").contains("Purchase history is disabled."));
        // The ban is checked before the history switch, so the banned message shows even with
        // history off.
        assertTrue(run("perm alice velrizo.ban", "cmd alice velrizo history").contains("You are banned from using the shop."));
    }

    @Test
    void helpShowsTheLinesTheSenderMayUse() {
        String help = run("join alice", "cmd alice velrizo whatever");
        assertTrue(help.contains("[alice] /velrizo history - View purchase history"), help);
        assertTrue(help.contains("[alice] /velrizo help - Show this help"), help);
        // A sender without admin permissions sees neither the admin line nor the reload line.
        assertFalse(help.contains("admin") || help.contains("reload"), help);
        String adminHelp = run("join admin op", "cmd admin velrizo help");
        assertTrue(adminHelp.contains("/velrizo admin - Open admin panel") && adminHelp.contains("/velrizo reload - Reload configs"), adminHelp);
    }

    @Test
    void tabCompletesSubcommandsPlayersAndItemsByPermission() {
        // An empty word keeps every option alice may use. Give offers her nothing because she
        // lacks velrizo.admin.
        assertTrue(run("join alice", "tab alice velrizo ").contains("tab: [history, help]"));
        assertTrue(run("tab alice velrizo give ").contains("tab: []"));
        assertTrue(run("join admin op", "tab admin velrizo ").contains("tab: [admin, reload, give, history, help]"));
        assertTrue(run("tab admin velrizo give al").contains("tab: [alice]"));
        // After the player name, the five item ids are offered.
        assertTrue(run("tab admin velrizo give alice ").contains("tab: [1, 2, 3, 4, 5]"));
    }
}
