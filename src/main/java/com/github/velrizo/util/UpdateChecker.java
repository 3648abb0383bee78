package com.github.velrizo.util;

import com.github.velrizo.VelriZoPlugin;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.bukkit.Bukkit;

/**
 * Asks config.yml's update-checker.url for the newest released version, whose reply body is the
 * version as plain text. A version other than the running one counts as an update.
 */
public class UpdateChecker {

    private final VelriZoPlugin plugin;
    private volatile String latestVersion;
    private volatile boolean updateAvailable;

    public UpdateChecker(VelriZoPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs off the main thread. An empty address asks nothing, and a failed request only logs a
     * warning and leaves no update.
     */
    public void check() {
        String url = plugin.getConfigManager().getUpdateCheckerUrl();
        if (url == null || url.isBlank()) return;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
                        .send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(5)).build(),
                                HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() != 200) {
                    plugin.getLogger().warning("Update check failed: HTTP " + response.statusCode());
                    return;
                }
                String version = response.body().trim();
                latestVersion = version;
                updateAvailable = !version.isEmpty() && !version.equals(plugin.getDescription().getVersion());
                if (updateAvailable) {
                    plugin.getLogger().info("A new version is available: v" + version);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Update check failed: " + e.getMessage());
            }
        });
    }

    public boolean isUpdateAvailable() { return updateAvailable; }
    public String getLatestVersion() { return latestVersion; }
}
