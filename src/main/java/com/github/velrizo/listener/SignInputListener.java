/*
 * Collects one line of chat input from a player and hands it to a callback the caller supplies.
 * requestInput registers the callback and prompts the player. The player's next chat message is
 * hidden from chat and passed to the callback on the main server thread. Each player has at most
 * one pending request, and a newer request replaces the older one.
 */
package com.github.velrizo.listener;

import com.github.velrizo.VelriZoPlugin;
import com.github.velrizo.util.ColorUtil;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class SignInputListener implements Listener {

    private final VelriZoPlugin plugin;
    private final Map<UUID, Consumer<String>> callbacks = new ConcurrentHashMap<>();

    public SignInputListener(VelriZoPlugin plugin) {
        this.plugin = plugin;
    }

    public void requestInput(Player player, String prompt, Consumer<String> callback) {
        UUID uuid = player.getUniqueId();
        callbacks.put(uuid, callback);
        
        player.sendMessage(ColorUtil.colorize("&c❤ &fVelriZo &8» &7" + prompt + " &8- &fenter the value in chat."));
        player.sendMessage(ColorUtil.colorize("&c❤ &fVelriZo &8» &7Type &ccancel &7to cancel."));
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        
        // Removing the callback before handling means only one message answers a request, even if
        // the player chats again before the callback runs.
        Consumer<String> callback = callbacks.remove(uuid);
        if (callback == null) return;

        event.setCancelled(true);

        String input = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();

        if (input.equalsIgnoreCase("cancel")) {
            // Cancelling passes the callback an empty string, so callbacks must treat empty input
            // as cancelled.
            input = "";
            player.sendMessage(ColorUtil.colorize("&c❤ &fVelriZo &8» &7Input cancelled."));
        }

        // Run the callback back on the main thread
        String finalInput = input;
        // AsyncChatEvent fires off the main thread, so the callback is scheduled onto it before it
        // can touch game state.
        Bukkit.getScheduler().runTask(plugin, () -> callback.accept(finalInput));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops any pending request so it cannot outlive the player's session.
        callbacks.remove(event.getPlayer().getUniqueId());
    }

    public boolean hasPending(UUID uuid) {
        return callbacks.containsKey(uuid);
    }
}
