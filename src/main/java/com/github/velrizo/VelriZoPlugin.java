/*
 * Starts the heart shop only when the LifeStealZ plugin is enabled and its hook validates;
 * otherwise it disables itself before building anything. It then builds the config, message, shop,
 * logging and history services in a fixed order, registers the two listeners and the /velrizo
 * command, and optionally adds the PlaceholderAPI expansion, metrics and an update check. Other
 * classes reach these shared services through the getters. reload() refreshes the same objects in
 * place, and onDisable saves shop data.
 */
package com.github.velrizo;

import com.github.velrizo.command.VelriZoCommand;
import com.github.velrizo.command.VelriZoTabCompleter;
import com.github.velrizo.config.ConfigManager;
import com.github.velrizo.config.MessageManager;
import com.github.velrizo.hook.LifeStealZHook;
import com.github.velrizo.hook.PlaceholderAPIHook;
import com.github.velrizo.listener.InventoryListener;
import com.github.velrizo.listener.SignInputListener;
import com.github.velrizo.log.PurchaseHistory;
import com.github.velrizo.log.TransactionLogger;
import com.github.velrizo.shop.ShopManager;
import com.github.velrizo.util.UpdateChecker;

import org.bstats.bukkit.Metrics;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class VelriZoPlugin extends JavaPlugin {

    /**
     * These fields stay null until onEnable reaches them, so after an early return from the
     * LifeStealZ guard every getter returns null.
     */
    private ConfigManager configManager;
    private MessageManager messageManager;
    private ShopManager shopManager;
    private LifeStealZHook lifeStealZHook;
    private SignInputListener signInputListener;
    private InventoryListener inventoryListener;
    private TransactionLogger transactionLogger;
    private PurchaseHistory purchaseHistory;
    /**
     * Left null when update-checker.enabled is false, so getUpdateChecker can return null even
     * after a full enable.
     */
    private UpdateChecker updateChecker;

    private static final int BSTATS_PLUGIN_ID = 0;

    @Override
    public void onEnable() {
        // 1. LifeStealZ guard
        if (!getServer().getPluginManager().isPluginEnabled("LifeStealZ")) {
            // Each failure path returns right after disablePlugin so none of the later setup runs
            // against a disabled plugin.
            getLogger().severe("LifeStealZ not found! Disabling VelriZo...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        try {
            lifeStealZHook = new LifeStealZHook();
            // Any exception from construction or validation is treated as a failed hook and
            // disables the plugin, with the exception message logged.
            lifeStealZHook.validate();
        } catch (Exception e) {
            getLogger().severe("Failed to hook into LifeStealZ: " + e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 2. Load configuration files
        this.configManager = new ConfigManager(this);
        // Both constructors load their files at once, and configuration must exist before the
        // update-checker step reads it through configManager.
        this.messageManager = new MessageManager(this);

        // 3. Load shop data
        this.shopManager = new ShopManager(this);

        // 4. Initialize logging and history
        this.transactionLogger = new TransactionLogger(this);
        this.purchaseHistory = new PurchaseHistory(this);

        // 5. Register listeners
        this.signInputListener = new SignInputListener(this);
        // The sign listener is kept in a field so other classes can fetch it through
        // getSignInputListener; both listeners are registered only after every service they can
        // reach exists.
        this.inventoryListener = new InventoryListener(this);
        getServer().getPluginManager().registerEvents(inventoryListener, this);
        getServer().getPluginManager().registerEvents(signInputListener, this);

        // 6. Register command executor and tab completer
        PluginCommand cmd = getCommand("velrizo");
        // getCommand returns null when plugin.yml declares no "velrizo" command; the plugin then
        // runs without a command handler instead of failing.
        if (cmd != null) {
            cmd.setExecutor(new VelriZoCommand(this));
            cmd.setTabCompleter(new VelriZoTabCompleter(this));
        }

        // 7. PlaceholderAPI hook
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // The expansion class is only instantiated when PlaceholderAPI is enabled.
            new PlaceholderAPIHook(this).register();
            getLogger().info("PlaceholderAPI expansion registered.");
        }

        // 8. bStats metrics
        new Metrics(this, BSTATS_PLUGIN_ID);

        // 9. Update checker
        if (configManager.isUpdateCheckerEnabled()) {
            this.updateChecker = new UpdateChecker(this);
            updateChecker.check();
        }

        getLogger().info("VelriZo v" + getDescription().getVersion() + " enabled!");
        // The counts come from the shop manager's category and item collections as loaded at
        // startup.
        getLogger().info("Loaded " + shopManager.getCategories().size() + " categories and " + shopManager.getItems().size() + " items.");
    }

    @Override
    public void onDisable() {
        // onDisable also runs after an early return in onEnable, when shopManager is still null,
        // hence the check.
        if (shopManager != null) {
            shopManager.saveShopsNow();
        }
        getLogger().info("VelriZo disabled.");
    }

    /**
     * Refreshes each service in place rather than replacing it, so references held by listeners
     * and GUIs stay valid. Config goes first so later steps see new settings, and the listener's
     * sound cache is dropped last. Requires a completed onEnable, since every field is
     * dereferenced without a null check.
     */
    public void reload() {
        configManager.reload();
        messageManager.reload();
        shopManager.reload();
        lifeStealZHook.refreshApi();
        transactionLogger.reload();
        purchaseHistory.reload();
        inventoryListener.invalidateSoundCache();
    }

    // ── Getters ────────────────────────────────────────────────────────

    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public ShopManager getShopManager() { return shopManager; }
    public LifeStealZHook getLifeStealZHook() { return lifeStealZHook; }
    public SignInputListener getSignInputListener() { return signInputListener; }
    public TransactionLogger getTransactionLogger() { return transactionLogger; }
    public PurchaseHistory getPurchaseHistory() { return purchaseHistory; }
    public UpdateChecker getUpdateChecker() { return updateChecker; }
}
