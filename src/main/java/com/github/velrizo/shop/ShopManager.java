/*
 * Loads shop categories and items from shops.yml in the plugin data folder into insertion-ordered
 * maps, keeps a count of items per owner, and writes everything back to the same file. The
 * constructor calls reload, which copies the bundled shops.yml if the file is missing, then loads
 * categories before items, because item loading falls back to the first loaded category. Two
 * caches, the sorted category list and the enabled items per category, are filled lazily and
 * cleared by invalidateCache in reload, addItem, removeItem, addCategory and removeCategory.
 * Saving rebuilds a fresh YAML document from the maps and adopts it as the loaded configuration
 * only when the write succeeds.
 */
package com.github.velrizo.shop;

import com.github.velrizo.VelriZoPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ShopManager {

    private final VelriZoPlugin plugin;
    private final File shopsFile;
    private FileConfiguration shopsConfig;

    /**
     * Keyed by item id in file order; this order decides save order and which item wins in
     * getItemByCategoryAndSlot.
     */
    private final Map<String, ShopItem> items = new LinkedHashMap<>();
    /**
     * The first key in this insertion-ordered map is the fallback category for items whose
     * category is unknown.
     */
    private final Map<String, ShopCategory> categories = new LinkedHashMap<>();
    /**
     * Owner string to item count, kept up to date by loadItems, addItem, removeItem and
     * removeCategory rather than recounted from items.
     */
    private final Map<String, Integer> playerItemCounts = new ConcurrentHashMap<>();
    /**
     * One more than the largest numeric item key seen; reload never lowers it, because loadItems
     * only ever raises it.
     */
    private int nextId = 1;

    /**
     * Null means the list must be rebuilt; volatile lets a reader see either null or a complete
     * list.
     */
    private volatile List<ShopCategory> sortedCategoriesCache;
    /**
     * Keyed by the category id string exactly as callers pass it, and holds only enabled items.
     */
    private final Map<String, List<ShopItem>> categoryItemsCache = new ConcurrentHashMap<>();

    /**
     * Guards the file write and the shopsConfig swap; building the YAML happens outside it.
     */
    private final Object saveLock = new Object();

    public ShopManager(VelriZoPlugin plugin) {
        this.plugin = plugin;
        this.shopsFile = new File(plugin.getDataFolder(), "shops.yml");
        reload();
    }

    public void reload() {
        if (!shopsFile.exists()) {
            // The false flag keeps an existing file from being overwritten; this copies the
            // bundled file only on first run.
            plugin.saveResource("shops.yml", false);
        }

        shopsConfig = YamlConfiguration.loadConfiguration(shopsFile);
        InputStream defaults = plugin.getResource("shops.yml");
        if (defaults != null) {
            shopsConfig.setDefaults(
                    YamlConfiguration.loadConfiguration(new InputStreamReader(defaults)));
        }

        // Categories must be loaded first, since loadItems checks each item's category against
        // this map.
        loadCategories();
        loadItems();
        invalidateCache();
    }

    private void loadCategories() {
        categories.clear();
        ConfigurationSection section = shopsConfig.getConfigurationSection("categories");
        if (section == null) return;

        int defaultSize = plugin.getConfigManager().getDefaultCategorySize();

        for (String key : section.getKeys(false)) {
            ConfigurationSection cat = section.getConfigurationSection(key);
            if (cat == null) continue;

            String displayName = cat.getString("display-name", "&f" + key);
            Material material = parseMaterial(cat.getString("material", "CHEST"), Material.CHEST);
            int order = cat.getInt("order", 0);
            // -1 is the value used when no slot is configured.
            int catSlot = cat.getInt("slot", -1);
            int size = cat.getInt("size", defaultSize);
            // Round up to whole rows of 9 and clamp to 1..6 rows
            if (size % 9 != 0) size = ((size / 9) + 1) * 9;
            // For example, 20 becomes 27, 70 becomes 72 and is then clamped to 54, and 0 or a
            // negative size ends up as 9.
            size = Math.min(54, Math.max(9, size));

            String permission = cat.getString("permission", null);

            categories.put(key, new ShopCategory(key, displayName, material, catSlot, order, size, permission));
        }
    }

    /**
     * Clears items and owner counts but not nextId, so ids handed out before a reload are not
     * reused.
     */
    private void loadItems() {
        items.clear();
        playerItemCounts.clear();
        ConfigurationSection section = shopsConfig.getConfigurationSection("items");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            ConfigurationSection itemSection = section.getConfigurationSection(key);
            if (itemSection == null) continue;

            try {
                ShopItem item = new ShopItem(key);
                item.setMaterial(parseMaterial(itemSection.getString("material", "STONE"), Material.STONE));
                // A configured 0 or negative amount or price becomes 1.
                item.setAmount(Math.max(1, itemSection.getInt("amount", 1)));
                item.setPrice(Math.max(1, itemSection.getInt("price", 1)));
                // -1 marks an item with no slot; getOccupiedSlots skips negative slots.
                item.setSlot(itemSection.getInt("slot", -1));
                item.setCategory(itemSection.getString("category", "weapons"));
                item.setCommands(itemSection.getStringList("commands"));
                item.setEnabled(itemSection.getBoolean("enabled", true));
                item.setSerializedItem(itemSection.getString("data", null));
                item.setOwner(itemSection.getString("owner", null));

                // containsKey is case-sensitive, so an item whose category differs from a key only
                // in case is also moved to the first category; with no categories loaded the name
                // is kept.
                if (!categories.containsKey(item.getCategory()) && !categories.isEmpty()) {
                    item.setCategory(categories.keySet().iterator().next());
                }

                items.put(key, item);

                if (item.getOwner() != null) {
                    playerItemCounts.put(item.getOwner(),
                            playerItemCounts.getOrDefault(item.getOwner(), 0) + 1);
                }

                // Non-numeric keys are skipped; for example keys "3", "10" and "abc" leave nextId
                // at least 11, whatever their order.
                try {
                    int num = Integer.parseInt(key);
                    if (num >= nextId) nextId = num + 1;
                } catch (NumberFormatException ignored) {}

            } catch (Exception e) {
                // Only the failing item is skipped; loading continues with the next key.
                plugin.getLogger().log(Level.WARNING, "Failed to load shop item: " + key, e);
            }
        }
    }

    public void invalidateCache() {
        sortedCategoriesCache = null;
        categoryItemsCache.clear();
    }

    /**
     * Returns the current counter and then advances it, so two calls after loading key "10" give
     * "11" and "12"; the id is not added to items here.
     */
    public String generateId() {
        return String.valueOf(nextId++);
    }

    public void saveShops() {
        saveShopsNow();
    }

    /**
     * If the write throws, shopsConfig stays on the previous configuration and the error is
     * logged.
     */
    public void saveShopsNow() {
        YamlConfiguration saveConfig = buildSaveConfig();

        synchronized (saveLock) {
            try {
                saveConfig.save(shopsFile);
                shopsConfig = saveConfig;
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save shops.yml", e);
            }
        }
    }

    /**
     * Starts from an empty configuration, so only what the two maps hold is written; any other
     * keys in the file are dropped on save.
     */
    private YamlConfiguration buildSaveConfig() {
        YamlConfiguration saveConfig = new YamlConfiguration();

        for (Map.Entry<String, ShopCategory> entry : categories.entrySet()) {
            ShopCategory cat = entry.getValue();
            String path = "categories." + entry.getKey();
            saveConfig.set(path + ".display-name", cat.getDisplayName());
            saveConfig.set(path + ".material", cat.getMaterial().name());
            saveConfig.set(path + ".order", cat.getOrder());
            saveConfig.set(path + ".slot", cat.getSlot());
            saveConfig.set(path + ".size", cat.getSize());
            // Optional keys are written only when set, so a reload reads them back as null.
            if (cat.hasPermission()) {
                saveConfig.set(path + ".permission", cat.getPermission());
            }
        }

        for (Map.Entry<String, ShopItem> entry : items.entrySet()) {
            ShopItem item = entry.getValue();
            String path = "items." + entry.getKey();
            saveConfig.set(path + ".material", item.getMaterial().name());
            saveConfig.set(path + ".amount", item.getAmount());
            saveConfig.set(path + ".price", item.getPrice());
            saveConfig.set(path + ".slot", item.getSlot());
            saveConfig.set(path + ".category", item.getCategory());
            saveConfig.set(path + ".commands", item.getCommands());
            saveConfig.set(path + ".enabled", item.isEnabled());
            if (item.hasSerializedItem()) {
                saveConfig.set(path + ".data", item.getSerializedItem());
            }
            if (item.getOwner() != null) {
                saveConfig.set(path + ".owner", item.getOwner());
            }
        }

        return saveConfig;
    }

    /**
     * Increments the owner's count once per call and clears both caches so lookups see the new
     * item.
     */
    public void addItem(ShopItem item) {
        items.put(item.getId(), item);
        if (item.getOwner() != null) {
            playerItemCounts.put(item.getOwner(),
                    playerItemCounts.getOrDefault(item.getOwner(), 0) + 1);
        }
        invalidateCache();
    }

    public void removeItem(String id) {
        ShopItem item = items.remove(id);
        if (item != null && item.getOwner() != null) {
            // The count is never pushed below zero; an unknown id removes nothing but still clears
            // the caches.
            int count = playerItemCounts.getOrDefault(item.getOwner(), 0);
            if (count > 0) playerItemCounts.put(item.getOwner(), count - 1);
        }
        invalidateCache();
    }

    public ShopItem getItem(String id) {
        return items.get(id);
    }

    public Map<String, ShopItem> getItems() {
        return Collections.unmodifiableMap(items);
    }

    public List<ShopItem> getItemsByCategory(String categoryId) {
        // Matching is case-insensitive, but the cache key is the id as given, so "Weapons" and
        // "weapons" are cached separately; disabled items are left out and a list stays until
        // invalidateCache.
        return categoryItemsCache.computeIfAbsent(categoryId, id -> {
            List<ShopItem> result = new ArrayList<>();
            for (ShopItem item : items.values()) {
                if (item.getCategory().equalsIgnoreCase(id) && item.isEnabled()) {
                    result.add(item);
                }
            }
            return Collections.unmodifiableList(result);
        });
    }

    /**
     * Not cached and includes disabled items, unlike getItemsByCategory.
     */
    public List<ShopItem> getAllItemsByCategory(String categoryId) {
        List<ShopItem> result = new ArrayList<>();
        for (ShopItem item : items.values()) {
            if (item.getCategory().equalsIgnoreCase(categoryId)) {
                result.add(item);
            }
        }
        return Collections.unmodifiableList(result);
    }

    public ShopItem getItemByCategoryAndSlot(String categoryId, int slot) {
        // Searches only enabled items, returning the first in load order whose slot matches, or
        // null.
        for (ShopItem item : getItemsByCategory(categoryId)) {
            if (item.getSlot() == slot) return item;
        }
        return null;
    }

    /**
     * Counts disabled items too, so a disabled item still holds its slot; returns a new mutable
     * set.
     */
    public Set<Integer> getOccupiedSlots(String categoryId) {
        Set<Integer> occupied = new HashSet<>();
        for (ShopItem item : items.values()) {
            if (item.getCategory().equalsIgnoreCase(categoryId) && item.getSlot() >= 0) {
                occupied.add(item.getSlot());
            }
        }
        return occupied;
    }

    public int findFreeSlot(String categoryId) {
        // Category lookup here is case-sensitive, unlike the item matching in getOccupiedSlots.
        ShopCategory cat = categories.get(categoryId);
        if (cat == null) return -1;

        Set<Integer> occupied = getOccupiedSlots(categoryId);
        // The bottom row is not used for items
        for (int i = 0; i < cat.getSize() - 9; i++) {
            // For a 27-slot category, slots 0 to 17 are scanned; -1 means the category is unknown
            // or those slots are all taken.
            if (!occupied.contains(i)) return i;
        }
        return -1;
    }

    public Map<String, ShopCategory> getCategories() {
        return Collections.unmodifiableMap(categories);
    }

    public ShopCategory getCategory(String id) {
        return categories.get(id);
    }

    public void addCategory(ShopCategory category) {
        // An existing category with the same id is replaced.
        categories.put(category.getId(), category);
        invalidateCache();
    }

    public int countPlayerItems(String ownerUuid) {
        if (ownerUuid == null) return 0;
        return playerItemCounts.getOrDefault(ownerUuid, 0);
    }

    public void removeCategory(String id) {
        categories.remove(id);
        // Removing through the iterator lets items be dropped while looping over the map; items
        // match the id case-insensitively.
        Iterator<Map.Entry<String, ShopItem>> it = items.entrySet().iterator();
        while (it.hasNext()) {
            ShopItem item = it.next().getValue();
            if (item.getCategory().equalsIgnoreCase(id)) {
                if (item.getOwner() != null) {
                    int count = playerItemCounts.getOrDefault(item.getOwner(), 0);
                    if (count > 0) playerItemCounts.put(item.getOwner(), count - 1);
                }
                it.remove();
            }
        }
        invalidateCache();
    }

    public List<ShopCategory> getSortedCategories() {
        List<ShopCategory> cached = sortedCategoriesCache;
        if (cached != null) return cached;

        List<ShopCategory> sorted = new ArrayList<>(categories.values());
        // List.sort is stable, so categories with equal order keep their insertion order.
        sorted.sort(Comparator.comparingInt(ShopCategory::getOrder));
        sorted = Collections.unmodifiableList(sorted);
        sortedCategoriesCache = sorted;
        return sorted;
    }

    private Material parseMaterial(String name, Material fallback) {
        if (name == null) return fallback;
        try {
            // Names are upper-cased first, so "diamond_sword" resolves; unknown names and
            // materials that are not items both return the fallback.
            Material material = Material.valueOf(name.toUpperCase(Locale.ROOT));
            return material.isItem() ? material : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
