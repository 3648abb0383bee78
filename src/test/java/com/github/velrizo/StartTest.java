/*
 * Checks that the plug-in starts with its files, command, tab completion and PlaceholderAPI
 * expansion, saves its shops when the server stops, and disables itself when LifeStealZ is
 * missing.
 */
package com.github.velrizo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Start and stop. */
class StartTest extends PluginTest {

    @Test
    void enablesWithItsFilesCommandAndHooksAndSavesShopsAtStop() throws Exception {
        String log = printed();
        assertTrue(log.contains("[VelriZo] Loaded 3 categories and 5 items."), log);
        assertTrue(log.contains("PlaceholderAPI expansion registered."), log);
        assertTrue(data("config.yml").exists() && data("messages.yml").exists());
        assertTrue(run("join alice", "cmd alice velrizo").contains("opens \"SHOP\""));
        assertTrue(run("tab alice velrizo h").contains("tab: [history, help]"));
        assertTrue(run("papi alice %velrizo_categories%").contains("[alice] 3"));

        // shops.yml is deleted first, so finding it again after the stop proves that stopping
        // writes it.
        data("shops.yml").delete();
        server.stop();
        assertTrue(read("shops.yml").contains("DIAMOND_SWORD"));
    }

    @Test
    void withoutLifeStealZItSaysSoAndDisablesItself() throws Exception {
        server.stop();
        boot();
        // LifeStealZ is disabled between boot and load, so the plug-in must treat it as missing.
        server.getPluginManager().disablePlugin(server.getPluginManager().getPlugin("LifeStealZ"));
        load();
        assertTrue(printed().contains("LifeStealZ not found! Disabling VelriZo..."));
        assertFalse(plugin.isEnabled());
    }
}
