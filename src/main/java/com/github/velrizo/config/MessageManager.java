/*
 * Turns message keys into coloured Adventure components. Each key is looked up in messages.yml,
 * then in the copy bundled with the plugin, then in a built-in map, and if all three lack it a
 * visible "Missing" text is used. The get variants prepend the prefix message and getNoPrefix does
 * not. Placeholders are always replaced before colour codes are translated.
 */
package com.github.velrizo.config;

import com.github.velrizo.VelriZoPlugin;
import com.github.velrizo.util.ColorUtil;
import com.github.velrizo.util.PlaceholderUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MessageManager {

    private final VelriZoPlugin plugin;
    private FileConfiguration messages;
    private final File messagesFile;

    /**
     * Last-resort texts used only when neither the server's file nor the bundled copy has the key;
     * static, so all instances share it.
     */
    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("prefix", "&c❤ &fVelriZo &8» ");
        DEFAULTS.put("shop-no-permission", "&cYou don't have permission to use the shop.");
        DEFAULTS.put("shop-banned", "&cYou are banned from using the shop.");
        DEFAULTS.put("admin-no-permission", "&cYou don't have permission to access the admin panel.");
        DEFAULTS.put("purchase-success", "&aYou purchased &f%item% &afor &c%price% ❤&a!");
        DEFAULTS.put("purchase-not-enough-hearts", "&cYou need &f%price% ❤ &cbut only have &f%hearts% ❤&c.");
        DEFAULTS.put("purchase-below-minimum", "&cYou can't buy this — you'd drop below the minimum heart limit.");
        DEFAULTS.put("purchase-inventory-full", "&cYour inventory is full! The item was dropped at your feet.");
        DEFAULTS.put("purchase-inventory-full-cancelled", "&cYour inventory is full. Purchase cancelled.");
        DEFAULTS.put("purchase-item-disabled", "&cThis item is currently disabled.");
        DEFAULTS.put("purchase-cancelled", "&7Purchase cancelled.");
        DEFAULTS.put("sell-no-permission", "&cYou don't have permission to sell items.");
        DEFAULTS.put("sell-no-item", "&cYou must hold an item in your hand.");
        DEFAULTS.put("sell-success", "&aYou listed &f%item% &afor &c%price% ❤&a!");
        DEFAULTS.put("sell-invalid-price", "&cPlease enter a valid price (number > 0).");
        DEFAULTS.put("sell-disabled", "&cPlayer selling is disabled on this server.");
        DEFAULTS.put("sell-category-full", "&cThis category is full.");
        DEFAULTS.put("sign-prompt", "Price in hearts");
        DEFAULTS.put("category-pick", "&7Choose a category for your item.");
        DEFAULTS.put("category-created", "&aCategory &f%category% &acreated!");
        DEFAULTS.put("category-deleted", "&cCategory &f%category% &cdeleted.");
        DEFAULTS.put("category-name-prompt", "Category ID");
        DEFAULTS.put("slot-pick", "&7Click an empty slot to place your item.");
        DEFAULTS.put("admin-item-created", "&aShop item &f%item% &acreated.");
        DEFAULTS.put("admin-item-deleted", "&cShop item &f%item% &cdeleted.");
        DEFAULTS.put("admin-item-saved", "&aChanges saved.");
        DEFAULTS.put("admin-item-toggled-on", "&aItem &f%item% &aenabled.");
        DEFAULTS.put("admin-item-toggled-off", "&cItem &f%item% &cdisabled.");
        DEFAULTS.put("give-success", "&aGave &f%item% &ato &f%player%&a.");
        DEFAULTS.put("give-player-not-found", "&cPlayer &f%player% &cnot found.");
        DEFAULTS.put("give-item-not-found", "&cShop item &f%item% &cnot found.");
        DEFAULTS.put("reload-success", "&aAll configuration files reloaded.");
        DEFAULTS.put("help-header", "&c&l❤ VelriZo Help");
        DEFAULTS.put("help-shop", "&e/velrizo &8- &7Open the shop");
        DEFAULTS.put("help-admin", "&e/velrizo admin &8- &7Open admin panel");
        DEFAULTS.put("help-reload", "&e/velrizo reload &8- &7Reload configs");
        DEFAULTS.put("help-give", "&e/velrizo give <player> <item> &8- &7Give a shop reward");
        DEFAULTS.put("help-history", "&e/velrizo history &8- &7View purchase history");
        DEFAULTS.put("help-help", "&e/velrizo help &8- &7Show this help");
        DEFAULTS.put("sell-limit-reached", "&cYou've reached the maximum number of listed items.");
        DEFAULTS.put("history-empty", "&7You haven't purchased anything yet.");
        DEFAULTS.put("history-disabled", "&cPurchase history is disabled.");
    }

    public MessageManager(VelriZoPlugin plugin) {
        this.plugin = plugin;
        this.messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        reload();
    }

    public void reload() {
        if (!messagesFile.exists()) {
            // With replace set to false, the bundled file is copied only when absent, keeping an
            // admin's edits.
            plugin.saveResource("messages.yml", false);
        }
        this.messages = YamlConfiguration.loadConfiguration(messagesFile);
        // Setting the bundled copy as defaults lets keys missing from an older server file still
        // resolve through getString.
        InputStream defaults = plugin.getResource("messages.yml");
        if (defaults != null) {
            this.messages.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults)));
        }
    }

    /**
     * Returns the uncoloured text. For example, a key missing from both files, such as
     * "history-empty", falls back to its DEFAULTS entry, and an unknown key "foo" yields
     * "&cMissing: foo".
     */
    public String getRaw(String key) {
        String value = messages.getString(key);
        if (value != null) return value;
        return DEFAULTS.getOrDefault(key, "&cMissing: " + key);
    }

    public String getPrefix() {
        return getRaw("prefix");
    }

    public Component get(String key) {
        // The prefix goes through the same lookup chain, so a missing prefix still falls back to
        // the built-in one.
        String raw = getPrefix() + getRaw(key);
        return ColorUtil.colorize(raw);
    }

    public Component get(String key, Player player, int price, String itemName, int hearts) {
        String raw = getPrefix() + getRaw(key);
        // Placeholders are filled before colourising, so colour codes in the template and in the
        // substituted values are both translated.
        return ColorUtil.colorize(PlaceholderUtil.apply(raw, player, price, itemName, hearts));
    }

    public Component get(String key, String placeholder, String value) {
        String raw = getPrefix() + getRaw(key);
        return ColorUtil.colorize(PlaceholderUtil.apply(raw, placeholder, value));
    }

    public Component getNoPrefix(String key) {
        // Used for help lines and other text that must appear without the prefix.
        return ColorUtil.colorize(getRaw(key));
    }

    public Component getNoPrefix(String key, Player player, int price, String itemName, int hearts) {
        return ColorUtil.colorize(PlaceholderUtil.apply(getRaw(key), player, price, itemName, hearts));
    }

    public Component getNoPrefix(String key, String placeholder, String value) {
        return ColorUtil.colorize(PlaceholderUtil.apply(getRaw(key), placeholder, value));
    }
}
