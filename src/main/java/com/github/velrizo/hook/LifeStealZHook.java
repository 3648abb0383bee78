/*
 * Wraps the LifeStealZ API to read and change a player's maximum health, counted as hearts where
 * one heart is 2.0 health points. Reads use a per-player cache that stays valid for two seconds.
 * Each successful write drops that player's cache entry, so the next read fetches fresh data.
 * Writes save the PlayerData and, when the player is online, apply the new maximum health to them.
 * Heart limits come from the LifeStealZ config and are cached for thirty seconds, and clearCache
 * and refreshApi force both caches to reload.
 */
package com.github.velrizo.hook;

import com.zetaplugins.lifestealz.LifeStealZ;
import com.zetaplugins.lifestealz.api.LifeStealZAPI;
import com.zetaplugins.lifestealz.storage.PlayerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LifeStealZHook {

    private LifeStealZAPI api;
    
    // Heart cache - prevents repeated API lookups (PlayerData load)
    private final Map<UUID, CachedHearts> heartCache = new ConcurrentHashMap<>();
    private static final long CACHE_TTL_MS = 2000; // 2 seconds cache
    
    private record CachedHearts(int hearts, long timestamp) {
        boolean isValid() {
            return System.currentTimeMillis() - timestamp < CACHE_TTL_MS;
        }
    }
    
    // Config cache - avoid repeated getConfig() calls
    private int cachedMinHearts = -1;
    /**
     * -1 marks the limits as not yet loaded, so refreshConfigCache reads the config on the first
     * call.
     */
    private int cachedMaxHearts = -1;
    private long configCacheTime = 0;
    private static final long CONFIG_CACHE_TTL_MS = 30000; // 30 seconds

    public LifeStealZHook() {
        this.api = LifeStealZ.getAPI();
    }

    /**
     * Throws if the API is missing, then calls getVersion so that any exception from that call
     * reaches the caller.
     */
    public void validate() {
        if (api == null) {
            throw new IllegalStateException("LifeStealZ API is not available");
        }
        api.getVersion();
    }

    public int getHearts(Player player) {
        return getHearts(player.getUniqueId());
    }

    public int getHearts(UUID uuid) {
        CachedHearts cached = heartCache.get(uuid);
        if (cached != null && cached.isValid()) {
            return cached.hearts();
        }
        
        PlayerData data = api.getPlayerData(uuid);
        // A player with no stored data counts as 10 hearts. Otherwise max health is halved and
        // truncated, so 24.0 gives 12 and 23.0 gives 11.
        int hearts = data == null ? 10 : (int) (data.getMaxHealth() / 2);
        
        heartCache.put(uuid, new CachedHearts(hearts, System.currentTimeMillis()));
        return hearts;
    }

    public boolean removeHearts(Player player, int hearts) {
        if (hearts <= 0) return false;
        
        PlayerData data = api.getPlayerData(player.getUniqueId());
        if (data == null) return false;
        
        double currentMaxHealth = data.getMaxHealth();
        double toRemove = hearts * 2.0;
        double newMaxHealth = currentMaxHealth - toRemove;
        
        // The player must keep at least one heart. At 6.0 max health, removing 3 hearts would
        // leave 0.0, so it is refused and nothing changes, while removing 2 leaves 2.0 and
        // succeeds.
        if (newMaxHealth < 2.0) return false;
        
        data.setMaxHealth(newMaxHealth);
        api.savePlayerData(data);
        
        applyHealthToPlayer(player, newMaxHealth);
        
        heartCache.remove(player.getUniqueId()); // Invalidate cache
        return true;
    }

    public void addHearts(Player player, int hearts) {
        addHearts(player.getUniqueId(), hearts);
    }

    public void addHearts(UUID uuid, int hearts) {
        if (hearts <= 0) return;
        
        PlayerData data = api.getPlayerData(uuid);
        if (data == null) return;
        
        double newMaxHealth = data.getMaxHealth() + (hearts * 2.0);
        
        // A configured maximum of 0 or less turns off the cap. With the default of 20, a player at
        // 36.0 who gains 3 hearts would reach 42.0 and is capped at 40.0.
        int maxHearts = getMaxHeartsConfig();
        if (maxHearts > 0) {
            newMaxHealth = Math.min(newMaxHealth, maxHearts * 2.0);
        }
        
        data.setMaxHealth(newMaxHealth);
        api.savePlayerData(data);
        
        // For offline players only the saved data changes.
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            applyHealthToPlayer(player, newMaxHealth);
        }
        
        heartCache.remove(uuid); // Invalidate cache
    }

    public int getMinHearts() {
        refreshConfigCache();
        return cachedMinHearts;
    }

    public int getMaxHeartsConfig() {
        refreshConfigCache();
        return cachedMaxHearts;
    }
    
    private void refreshConfigCache() {
        long now = System.currentTimeMillis();
        // Returns early only while the last read is under thirty seconds old and a read has
        // already happened.
        if (now - configCacheTime < CONFIG_CACHE_TTL_MS && cachedMinHearts >= 0) {
            return;
        }
        
        cachedMinHearts = LifeStealZ.getInstance().getConfig().getInt("minHearts", 0);
        cachedMaxHearts = LifeStealZ.getInstance().getConfig().getInt("maxHearts", 20);
        configCacheTime = now;
    }

    private void applyHealthToPlayer(Player player, double newMaxHealth) {
        LifeStealZ.setMaxHealth(player, newMaxHealth);
    }

    public void clearCache() {
        heartCache.clear();
        // Setting the timestamp to zero makes the next getMinHearts or getMaxHeartsConfig call
        // reread the config.
        configCacheTime = 0;
    }
    
    public void refreshApi() {
        this.api = LifeStealZ.getAPI();
        clearCache();
    }
}
