/*
 * Serves PlaceholderAPI placeholders under the velrizo identifier. It reads purchase rankings from
 * the purchase history, hearts from the LifeStealZ hook and listing counts from the shop manager.
 * The top-buyer placeholders need no player, so they are matched by prefix before the null-player
 * check. The rest need a player and are matched case-insensitively.
 */
package com.github.velrizo.hook;

import com.github.velrizo.VelriZoPlugin;

import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion. Placeholders take the form %velrizo_<params>%.
 */
public class PlaceholderAPIHook extends PlaceholderExpansion {

    private final VelriZoPlugin plugin;

    public PlaceholderAPIHook(VelriZoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "velrizo";
    }

    @Override
    public @NotNull String getAuthor() {
        return "VelriZo";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // This prefix is tested first because it also starts with top_buyer_. In the other order,
        // top_buyer_name_3 would fail to parse and yield 0.
        if (params.startsWith("top_buyer_name_")) {
            try {
                int rank = Integer.parseInt(params.replace("top_buyer_name_", ""));
                Map.Entry<UUID, Long> top = plugin.getPurchaseHistory().getTopBuyer(rank);
                return top != null ? Bukkit.getOfflinePlayer(top.getKey()).getName() : "None";
            } catch (Exception e) {
                return "None";
            }
        }
        
        if (params.startsWith("top_buyer_")) {
            try {
                // For top_buyer_2 the rank is 2, which returns the second-highest total. A
                // non-numeric suffix throws and is answered with 0.
                int rank = Integer.parseInt(params.replace("top_buyer_", ""));
                Map.Entry<UUID, Long> top = plugin.getPurchaseHistory().getTopBuyer(rank);
                return top != null ? String.valueOf(top.getValue()) : "0";
            } catch (Exception e) {
                return "0";
            }
        }

        if (player == null) return "";

        return switch (params.toLowerCase()) {
            // Both names return the heart count, which the hook caches for up to two seconds.
            case "hearts", "balance" -> String.valueOf(plugin.getLifeStealZHook().getHearts(player.getUniqueId()));
            case "items_total" -> String.valueOf(plugin.getShopManager().getItems().size());
            case "categories" -> String.valueOf(plugin.getShopManager().getCategories().size());
            case "items_listed" -> String.valueOf(countPlayerItems(player.getUniqueId()));
            case "total_spent" -> String.valueOf(plugin.getPurchaseHistory().getTotalSpent(player.getUniqueId()));
            // Returning null tells PlaceholderAPI the placeholder is not recognised.
            default -> null;
        };
    }

    private long countPlayerItems(UUID uuid) {
        String uuidStr = uuid.toString();
        // Counts shop items whose owner string equals the player's UUID in its standard text form.
        return plugin.getShopManager().getItems().values().stream()
                .filter(i -> uuidStr.equals(i.getOwner()))
                .count();
    }
}
