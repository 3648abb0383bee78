/*
 * Handles /velrizo by sending each subcommand to its own handler. Each handler first checks
 * permissions and then acts through the plugin's shared services: opening the shop or admin GUI,
 * reloading, giving a reward, or printing purchase history. The only state is the plugin reference
 * and a shared timestamp formatter.
 */
package com.github.velrizo.command;

import com.github.velrizo.VelriZoPlugin;
import com.github.velrizo.gui.AdminGUI;
import com.github.velrizo.gui.ShopGUI;
import com.github.velrizo.log.PurchaseHistory;
import com.github.velrizo.shop.ShopItem;
import com.github.velrizo.util.ColorUtil;
import com.github.velrizo.util.PlaceholderUtil;
import com.github.velrizo.util.ShopItemStackFactory;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Executor for /velrizo. With no arguments it opens the shop. Otherwise the first argument
 * picks a subcommand, case-insensitively, and anything unrecognised shows help. Every path returns
 * true, so Bukkit never prints the plugin.yml usage text.
 */
public class VelriZoCommand implements CommandExecutor {

    private final VelriZoPlugin plugin;
    /**
     * Formats as day.month hour:minute in the server's default time zone, with no year; for
     * example epoch second 0 on a UTC server prints "01.01 00:00".
     */
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("dd.MM HH:mm").withZone(ZoneId.systemDefault());

    public VelriZoCommand(VelriZoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return handleShopOpen(sender);
        }

        // Lower-casing makes "ADMIN", "Admin" and "admin" all reach the same handler.
        return switch (args[0].toLowerCase()) {
            case "admin" -> handleAdmin(sender);
            case "reload" -> handleReload(sender);
            case "give" -> handleGive(sender, args);
            case "history" -> handleHistory(sender);
            default -> handleHelp(sender);
        };
    }

    private boolean handleShopOpen(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("velrizo.use")) {
                player.sendMessage(plugin.getMessageManager().get("shop-no-permission"));
                return true;
            }
            // The ban check comes after the use check, so holding velrizo.ban blocks the
            // shop even when velrizo.use is granted.
            if (player.hasPermission("velrizo.ban")) {
                player.sendMessage(plugin.getMessageManager().get("shop-banned"));
                return true;
            }
            new ShopGUI(plugin).openMainMenu(player);
            return true;
        } else {
            // A console or command block cannot open a GUI, so it gets the no-permission message.
            sender.sendMessage(plugin.getMessageManager().get("shop-no-permission"));
            return true;
        }
    }

    private boolean handleAdmin(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("velrizo.admin")) {
                player.sendMessage(plugin.getMessageManager().get("admin-no-permission"));
                return true;
            }
            new AdminGUI(plugin).open(player);
            return true;
        } else {
            // A console sender gets the no-permission message whatever permissions it holds.
            sender.sendMessage(plugin.getMessageManager().get("admin-no-permission"));
            return true;
        }
    }

    private boolean handleReload(CommandSender sender) {
        // Unlike the GUI subcommands, reload checks sender permissions directly, so the console
        // can run it.
        if (!sender.hasPermission("velrizo.reload")) {
            sender.sendMessage(plugin.getMessageManager().get("admin-no-permission"));
            return true;
        }
        plugin.reload();
        sender.sendMessage(plugin.getMessageManager().get("reload-success"));
        return true;
    }

    private boolean handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("velrizo.admin")) {
            sender.sendMessage(plugin.getMessageManager().get("admin-no-permission"));
            return true;
        }
        // args[0] is "give", so the player name and item id need at least three arguments; any
        // further arguments are ignored.
        if (args.length < 3) {
            sender.sendMessage(plugin.getMessageManager().getNoPrefix("help-give"));
            return true;
        }

        // Only an online player can be found here; a null result means no one matched the name.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(plugin.getMessageManager().get("give-player-not-found", "%player%", args[1]));
            return true;
        }

        ShopItem item = plugin.getShopManager().getItem(args[2]);
        if (item == null) {
            sender.sendMessage(plugin.getMessageManager().get("give-item-not-found", "%item%", args[2]));
            return true;
        }

        // Item rewards go straight into the inventory and anything that does not fit is dropped at
        // the target's feet. The full-inventory setting is never read here, and no hearts are
        // charged.
        if (!item.isCommandReward()) {
            ItemStack reward = ShopItemStackFactory.createItem(item);
            HashMap<Integer, ItemStack> excess = target.getInventory().addItem(reward);
            for (ItemStack overflow : excess.values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), overflow);
            }
        }

        if (item.isCommandReward()) {
            // Hearts are read once before the loop, so every command sees the same value even if
            // an earlier command changes the target's hearts.
            int hearts = plugin.getLifeStealZHook().getHearts(target);
            for (String cmd : item.getCommands()) {
                // Each reward command runs as the console after its placeholders are filled with
                // the target, the item's price and display name, and the target's hearts.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), PlaceholderUtil.apply(cmd, target, item.getPrice(), item.getDisplayName(), hearts));
            }
        }

        // The success message names both the item and the receiving player
        String successRaw = PlaceholderUtil.apply(plugin.getMessageManager().getPrefix() + plugin.getMessageManager().getRaw("give-success"), "%item%", args[2]);
        // %item% is filled with the id as typed, not the display name, and %player% with the found
        // player's name. Colour codes are translated only after both substitutions.
        sender.sendMessage(ColorUtil.colorize(PlaceholderUtil.apply(successRaw, "%player%", target.getName())));
        return true;
    }

    /**
     * Checks run in order: velrizo.history, then velrizo.ban, then the history.enabled setting, so
     * a banned player with history permission still sees the banned message.
     */
    private boolean handleHistory(CommandSender sender) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("velrizo.history")) {
                player.sendMessage(plugin.getMessageManager().get("shop-no-permission"));
                return true;
            }
            if (player.hasPermission("velrizo.ban")) {
                player.sendMessage(plugin.getMessageManager().get("shop-banned"));
                return true;
            }
            if (!plugin.getConfigManager().isHistoryEnabled()) {
                player.sendMessage(plugin.getMessageManager().get("history-disabled"));
                return true;
            }

            List<PurchaseHistory.HistoryEntry> entries = plugin.getPurchaseHistory().getEntries(player.getUniqueId());
            if (entries.isEmpty()) {
                player.sendMessage(plugin.getMessageManager().get("history-empty"));
                return true;
            }

            player.sendMessage(ColorUtil.colorize("&c&l❤ Purchase History"));
            player.sendMessage(ColorUtil.colorize("&8&m                              "));
            for (PurchaseHistory.HistoryEntry entry : entries) {
                // Entry timestamps are epoch seconds, not milliseconds.
                String time = TIME_FMT.format(Instant.ofEpochSecond(entry.timestamp()));
                // Each entry prints as "time | item | price ❤", e.g. "05.03 14:20 | Diamond Sword
                // | 3 ❤".
                player.sendMessage(ColorUtil.colorize("&7" + time + " &8| &f" + entry.item() + " &8| &c" + entry.price() + " ❤"));
            }
            player.sendMessage(ColorUtil.colorize("&8&m                              "));
            return true;
        }
        // A non-player sender gets no reply at all.
        return true;
    }

    /**
     * The header, shop and help lines always show; the other lines depend on permissions, and
     * velrizo.admin unlocks both the admin and give lines.
     */
    private boolean handleHelp(CommandSender sender) {
        sender.sendMessage(plugin.getMessageManager().getNoPrefix("help-header"));
        sender.sendMessage(plugin.getMessageManager().getNoPrefix("help-shop"));
        if (sender.hasPermission("velrizo.admin")) {
            sender.sendMessage(plugin.getMessageManager().getNoPrefix("help-admin"));
        }
        if (sender.hasPermission("velrizo.reload")) {
            sender.sendMessage(plugin.getMessageManager().getNoPrefix("help-reload"));
        }
        if (sender.hasPermission("velrizo.admin")) {
            sender.sendMessage(plugin.getMessageManager().getNoPrefix("help-give"));
        }
        if (sender.hasPermission("velrizo.history")) {
            sender.sendMessage(plugin.getMessageManager().getNoPrefix("help-history"));
        }
        sender.sendMessage(plugin.getMessageManager().getNoPrefix("help-help"));
        return true;
    }
}
