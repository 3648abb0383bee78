// Stand-in for the LifeStealZ plug-in: it keeps each player's max health (20.0, that is 10 hearts,
// from their first join) in plugins/LifeStealZ/players.yml, and reads minHearts and maxHearts from
// its config.yml.
package com.zetaplugins.lifestealz;

import com.zetaplugins.lifestealz.api.LifeStealZAPI;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class LifeStealZ extends JavaPlugin implements Listener {

    private static LifeStealZ instance;
    private LifeStealZAPI api;

    @Override
    public void onEnable() {
        instance = this;
        File config = new File(getDataFolder(), "config.yml");
        if (!config.exists()) {
            try {
                config.getParentFile().mkdirs();
                Files.writeString(config.toPath(), "minHearts: 1\nmaxHearts: 20\n", StandardCharsets.UTF_8);
            } catch (IOException e) {
                getLogger().severe("Could not write config.yml: " + e);
            }
        }
        api = new LifeStealZAPI(this, new File(getDataFolder(), "players.yml"));
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        api.createPlayerData(event.getPlayer().getUniqueId());
    }

    public static LifeStealZ getInstance() { return instance; }

    public static LifeStealZAPI getAPI() { return instance == null ? null : instance.api; }

    /** Applies a new max health to an online player. */
    public static void setMaxHealth(Player player, double maxHealth) {
        instance.getLogger().info(player.getName() + "'s max health is now " + maxHealth);
    }
}
