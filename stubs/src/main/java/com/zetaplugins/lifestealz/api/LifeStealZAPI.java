// Stand-in for the LifeStealZ plug-in's API: player data by id, saved to a YAML file.
package com.zetaplugins.lifestealz.api;

import com.zetaplugins.lifestealz.LifeStealZ;
import com.zetaplugins.lifestealz.storage.PlayerData;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.YamlConfiguration;

public class LifeStealZAPI {

    private final LifeStealZ plugin;
    private final File file;
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    public LifeStealZAPI(LifeStealZ plugin, File file) {
        this.plugin = plugin;
        this.file = file;
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file);
        for (String id : saved.getKeys(false)) {
            players.put(UUID.fromString(id), new PlayerData(UUID.fromString(id), saved.getDouble(id, 20.0)));
        }
    }

    public String getVersion() { return plugin.getDescription().getVersion(); }

    /** Null for a player it never saw. */
    public PlayerData getPlayerData(UUID uuid) { return players.get(uuid); }

    /** Made at a player's first join, with 20.0 max health. */
    public void createPlayerData(UUID uuid) {
        if (players.putIfAbsent(uuid, new PlayerData(uuid, 20.0)) == null) save();
    }

    public void savePlayerData(PlayerData data) {
        players.put(data.getUuid(), data);
        save();
    }

    private synchronized void save() {
        YamlConfiguration out = new YamlConfiguration();
        players.forEach((id, data) -> out.set(id.toString(), data.getMaxHealth()));
        try {
            out.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save player data: " + e);
        }
    }
}
