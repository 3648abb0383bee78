/*
 * Reads settings from the plugin's config.yml. reload() writes the bundled default if the file is
 * absent, re-reads it and keeps the resulting FileConfiguration. Each getter reads its path from
 * that object on every call, with a built-in fallback, so values follow the latest reload.
 * Inventory sizes are forced into valid chest sizes.
 */
package com.github.velrizo.config;

import com.github.velrizo.VelriZoPlugin;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final VelriZoPlugin plugin;
    /**
     * Replaced on every reload; getters never cache values, so they always read the current copy.
     */
    private FileConfiguration config;

    public ConfigManager(VelriZoPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // saveDefaultConfig only writes config.yml when it is missing, and reloadConfig must run
        // before getConfig so the freshly read file is returned.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    // ── Shop ───────────────────────────────────────────────────────────────────

    public String getShopTitle() {
        return config.getString("gui.shop-title", "&0SHOP");
    }

    public int getShopSize() {
        // The shop menu may be a single row, while the confirm and category menus need at least
        // two.
        return normalizeInventorySize(config.getInt("gui.shop-size", 27), 9);
    }

    // ── Confirm GUI ────────────────────────────────────────────────────────────

    public String getConfirmTitle() {
        return config.getString("gui.confirm-title", "&e&lConfirm Purchase");
    }

    public int getConfirmSize() {
        return normalizeInventorySize(config.getInt("gui.confirm-size", 27), 18);
    }

    // ── Category ───────────────────────────────────────────────────────────────

    public int getDefaultCategorySize() {
        return normalizeInventorySize(config.getInt("category-default-size", 27), 18);
    }

    /**
     * Raises the size to min, rounds it up to a multiple of 9 and caps it at 54, so the result is
     * always a valid chest size. For example, 20 with min 18 gives 27, 5 with min 9 gives 9, and
     * 60 gives 54.
     */
    private int normalizeInventorySize(int size, int min) {
        int s = Math.max(min, size);
        if (s % 9 != 0) {
            // Integer division rounds up here, e.g. 20 / 9 = 2, plus 1 gives 3 rows, which is 27
            // slots.
            s = (s / 9 + 1) * 9;
        }
        return Math.min(54, s);
    }

    // ── Purchase ───────────────────────────────────────────────────────────────

    public boolean isConfirmEnabled() {
        return config.getBoolean("purchase.confirm-enabled", true);
    }

    public boolean allowPurchaseBelowMinimum() {
        return config.getBoolean("purchase.allow-purchase-below-minimum-hearts", false);
    }

    public String getFullInventoryBehavior() {
        // Returned as written in the file; any value checks are left to the caller.
        return config.getString("purchase.full-inventory-behavior", "drop");
    }

    // ── Selling ────────────────────────────────────────────────────────────────

    public boolean allowPlayerSelling() {
        return config.getBoolean("allow-player-selling", false);
    }

    public int getMaxItemsPerPlayer() {
        return config.getInt("max-items-per-player", 10);
    }

    // ── History ────────────────────────────────────────────────────────────────

    public boolean isHistoryEnabled() {
        return config.getBoolean("history.enabled", true);
    }

    public int getMaxHistoryEntries() {
        // A zero or negative setting becomes 1, so at least one entry is always kept.
        return Math.max(1, config.getInt("history.max-entries-per-player", 20));
    }

    // ── Logging ────────────────────────────────────────────────────────────────

    public boolean isLoggingEnabled() {
        return config.getBoolean("logging.enabled", true);
    }

    public String getLogFile() {
        return config.getString("logging.file", "transactions.log");
    }

    // ── Misc ───────────────────────────────────────────────────────────────────

    public boolean isUpdateCheckerEnabled() {
        return config.getBoolean("update-checker.enabled", true);
    }

    /**
     * The address whose reply is the newest released version. Empty asks nothing.
     */
    public String getUpdateCheckerUrl() {
        return config.getString("update-checker.url", "");
    }

    public boolean isSoundsEnabled() {
        return config.getBoolean("sounds.enabled", true);
    }

    public String getPurchaseSound() {
        return config.getString("sounds.purchase-sound", "ENTITY_PLAYER_LEVELUP");
    }

    public float getPurchaseVolume() {
        // The file holds doubles, but sounds take float volume and pitch, hence the narrowing
        // casts.
        return (float) config.getDouble("sounds.purchase-volume", 1.0);
    }

    public float getPurchasePitch() {
        return (float) config.getDouble("sounds.purchase-pitch", 1.5);
    }

    public String getErrorSound() {
        return config.getString("sounds.error-sound", "ENTITY_VILLAGER_NO");
    }

    public float getErrorVolume() {
        return (float) config.getDouble("sounds.error-volume", 1.0);
    }

    public float getErrorPitch() {
        return (float) config.getDouble("sounds.error-pitch", 1.0);
    }

    public String getClickSound() {
        return config.getString("sounds.click-sound", "UI_BUTTON_CLICK");
    }

    public float getClickVolume() {
        return (float) config.getDouble("sounds.click-volume", 0.5);
    }

    public float getClickPitch() {
        return (float) config.getDouble("sounds.click-pitch", 1.0);
    }

    public boolean isDebug() {
        return config.getBoolean("debug", false);
    }
}
