/*
 * Keeps each player's recent purchases and lifetime spending in memory and persists both to
 * history.yml in the plugin data folder. Purchases are stored newest first and trimmed to a
 * configured maximum. The lifetime total is kept separately and is not reduced by trimming. Each
 * change rebuilds a full YAML snapshot on the calling thread and writes it in a background task.
 * Top-buyer rankings are computed from the totals and reused for up to five seconds.
 */
package com.github.velrizo.log;

import com.github.velrizo.VelriZoPlugin;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class PurchaseHistory {

    /**
     * timestamp is in epoch seconds.
     */
    public record HistoryEntry(String item, int price, long timestamp) {}

    private final VelriZoPlugin plugin;
    private final File file;
    private final Map<UUID, List<HistoryEntry>> history = new ConcurrentHashMap<>();
    private final Map<UUID, Long> totalSpent = new ConcurrentHashMap<>();
    /**
     * A value of zero or less means entries are never trimmed.
     */
    private int maxEntries;
    
    private List<Map.Entry<UUID, Long>> cachedTopBuyers = new ArrayList<>();
    private long lastTopBuyerSort = 0;
    private long snapshotsTaken;
    private long snapshotWritten;

    public PurchaseHistory(VelriZoPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "history.yml");
        this.maxEntries = plugin.getConfigManager().getMaxHistoryEntries();
        load();
    }

    public void reload() {
        this.maxEntries = plugin.getConfigManager().getMaxHistoryEntries();
        // Without a positive limit, nothing is trimmed and nothing is saved.
        if (maxEntries <= 0) return;
        
        for (List<HistoryEntry> entries : history.values()) {
            if (entries.size() > maxEntries) {
                // Entries are newest first, so clearing from index maxEntries keeps the newest
                // ones. With a limit of 50, a 60-entry list loses its 10 oldest.
                entries.subList(maxEntries, entries.size()).clear();
            }
        }
        saveAsync();
    }

    public void addEntry(UUID player, String itemName, int price) {
        // With history disabled, neither the entry list nor the running total changes.
        if (!plugin.getConfigManager().isHistoryEnabled()) return;

        List<HistoryEntry> entries = history.computeIfAbsent(player, k -> new ArrayList<>());
        entries.add(0, new HistoryEntry(itemName, price, Instant.now().getEpochSecond()));

        if (maxEntries > 0 && entries.size() > maxEntries) {
            entries.subList(maxEntries, entries.size()).clear();
        }

        // A total of 12 followed by a purchase at price 5 gives 17, whether or not the entry was
        // later trimmed away.
        totalSpent.put(player, totalSpent.getOrDefault(player, 0L) + price);
        saveAsync();
    }

    public List<HistoryEntry> getEntries(UUID player) {
        // Returns the live stored list for known players, or an empty immutable list for anyone
        // else.
        return history.getOrDefault(player, Collections.emptyList());
    }

    public long getTotalSpent(UUID player) {
        return totalSpent.getOrDefault(player, 0L);
    }

    // Ranking is re-sorted at most every 5 seconds
    public Map.Entry<UUID, Long> getTopBuyer(int rank) {
        long now = System.currentTimeMillis();
        // Rankings up to five seconds old are reused, so a recent purchase may not move a player
        // yet.
        if (now - lastTopBuyerSort > 5000) {
            List<Map.Entry<UUID, Long>> sorted = new ArrayList<>(totalSpent.entrySet());
            sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            cachedTopBuyers = sorted;
            lastTopBuyerSort = now;
        }

        // Ranks start at 1: rank 1 is the largest total, and a rank of 0 or one beyond the list
        // returns null.
        return (rank > 0 && rank <= cachedTopBuyers.size()) ? cachedTopBuyers.get(rank - 1) : null;
    }

    private void load() {
        if (!file.exists()) return;

        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        // Keys ending in _total are not valid UUIDs, so UUID.fromString throws and the catch skips
        // them. Those totals are read below through their owning UUID key.
        for (String uuidStr : cfg.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                List<HistoryEntry> entries = new ArrayList<>();

                List<Map<?, ?>> list = cfg.getMapList(uuidStr);
                for (Map<?, ?> map : list) {
                    Object itemObj = map.get("item");
                    Object priceObj = map.get("price");
                    Object timeObj = map.get("time");
                    
                    // Missing fields fall back to ? for the item and 0 for price and time.
                    String item = itemObj != null ? itemObj.toString() : "?";
                    int price = priceObj instanceof Number n ? n.intValue() : 0;
                    long time = timeObj instanceof Number n ? n.longValue() : 0L;

                    entries.add(new HistoryEntry(item, price, time));
                }

                if (!entries.isEmpty()) {
                    history.put(uuid, entries);
                }

                if (cfg.contains(uuidStr + "_total")) {
                    totalSpent.put(uuid, cfg.getLong(uuidStr + "_total"));
                } else {
                    // Calculate total from entries
                    long sum = entries.stream().mapToLong(HistoryEntry::price).sum();
                    totalSpent.put(uuid, sum);
                }

            } catch (Exception ignored) {}
        }
    }

    private void saveAsync() {
        YamlConfiguration cfg = new YamlConfiguration();

        for (Map.Entry<UUID, List<HistoryEntry>> entry : history.entrySet()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (HistoryEntry e : entry.getValue()) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("item", e.item());
                map.put("price", e.price());
                map.put("time", e.timestamp());
                list.add(map);
            }
            cfg.set(entry.getKey().toString(), list);
        }

        for (Map.Entry<UUID, Long> entry : totalSpent.entrySet()) {
            cfg.set(entry.getKey().toString() + "_total", entry.getValue());
        }

        // Snapshot is built on the caller's thread, written to disk asynchronously, one write at a
        // time; a snapshot older than the one already written is skipped.
        long snapshot = ++snapshotsTaken;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (file) {
                // Suppose snapshots 4 and 5 are queued and 5 is written first. Snapshot 4 then
                // sees 4 < 5 and returns, leaving the newer data on disk.
                if (snapshot < snapshotWritten) return;
                snapshotWritten = snapshot;
                try {
                    cfg.save(file);
                } catch (IOException e) {
                    plugin.getLogger().warning("Failed to save history: " + e.getMessage());
                }
            }
        });
    }
}
