/*
 * Checks the PlaceholderAPI answers after a purchase and for invalid leaderboard ranks. Also
 * checks the update notice, both with a local HTTP server reporting a newer version and with an
 * address where the request fails.
 */
package com.github.velrizo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Placeholders and the update notice. */
class PlaceholderAndUpdateTest extends PluginTest {

    @Test
    void placeholdersAnswerThroughPlaceholderAPI() {
        run("join alice", "cmd alice velrizo", "click alice 11", "click alice 0", "click alice 11");
        String out = run("papi alice %velrizo_hearts% %velrizo_balance% %velrizo_items_total% %velrizo_categories% "
                + "%velrizo_items_listed% %velrizo_total_spent% %velrizo_top_buyer_1% %velrizo_top_buyer_name_1%");
        // A 5-heart purchase from 10 leaves hearts and balance at 5. The rest reads five items,
        // three categories, none listed by alice, 5 spent, and alice first with 5.
        assertTrue(out.contains("[alice] 5 5 5 3 0 5 5 alice"), out);
    }

    @Test
    void leaderboardRanksOutOfRangeOrNotNumbersAnswerNothing() {
        String out = run("join alice", "papi alice %velrizo_top_buyer_0% %velrizo_top_buyer_x% %velrizo_top_buyer_name_2% %velrizo_top_buyer_name_% %velrizo_unknown%");
        // Rank 0, a non-number, a rank nobody holds and an empty rank all answer 0 or None. An
        // unknown placeholder is left as typed.
        assertTrue(out.contains("[alice] 0 0 None None %velrizo_unknown%"), out);
    }

    @Test
    void holdersOfTheUpdatePermissionHearOfANewVersionAfterJoining() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer releases = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        releases.createContext("/latest", exchange -> {
            // The trailing newline must be trimmed by the checker before it compares versions.
            byte[] body = "9.9.9\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        releases.start();
        try {
            setUrl("http://127.0.0.1:" + releases.getAddress().getPort() + "/latest");
            // The URL is only read when the plug-in starts, so a restart is needed.
            restart();
            assertTrue(run("tick 1").contains("A new version is available: v9.9.9"));
            // No notice comes within 38 ticks of joining. The next tick brings it to admin only,
            // since bob lacks the update permission.
            String joined = run("join bob", "join admin op", "tick 38");
            assertFalse(joined.contains("new version"), joined);
            String later = run("tick 1");
            assertTrue(later.contains("[admin] ❤ VelriZo » A new version is available: v9.9.9") && !later.contains("[bob]"), later);
        } finally {
            releases.stop(0);
        }
    }

    @Test
    void aFailedUpdateCheckWarnsAndLeavesNoUpdate() throws Exception {
        setUrl("http://127.0.0.1:9/latest");
        restart();
        assertTrue(run("tick 1").contains("[WARNING] [VelriZo] Update check failed"));
        // A failed check leaves no update, so admin hears nothing even after 41 ticks.
        assertFalse(run("join admin op", "tick 41").contains("new version"));
    }

    private void setUrl(String url) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        config.set("update-checker.url", url);
        config.save(data("config.yml"));
    }
}
