/*
 * Builds the tab suggestions for /velrizo from the sender's permissions and the number of
 * arguments. It then keeps only the suggestions that begin with the word being typed, ignoring
 * case. The first argument offers subcommands; after "give", the second offers online player names
 * and the third the shop's item ids.
 */
package com.github.velrizo.command;

import com.github.velrizo.VelriZoPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /velrizo: the subcommands the sender may use, as the help lists them, then for give
 * the online players' names and the shop's item ids. Each list is filtered by what is typed.
 */
public class VelriZoTabCompleter implements TabCompleter {

    private final VelriZoPlugin plugin;

    public VelriZoTabCompleter(VelriZoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // A fresh list each call, because the filter below removes from it.
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            if (sender.hasPermission("velrizo.admin")) options.add("admin");
            if (sender.hasPermission("velrizo.reload")) options.add("reload");
            if (sender.hasPermission("velrizo.admin")) options.add("give");
            if (sender.hasPermission("velrizo.history")) options.add("history");
            options.add("help");
        } else if (args[0].equalsIgnoreCase("give") && sender.hasPermission("velrizo.admin")) {
            // Past the third argument, or for any other subcommand, the list stays empty.
            if (args.length == 2) {
                for (Player player : Bukkit.getOnlinePlayers()) options.add(player.getName());
            } else if (args.length == 3) {
                options.addAll(plugin.getShopManager().getItems().keySet());
            }
        }

        // The last argument is the word in progress. For "velrizo " it is empty, so every option
        // survives; for "give al" only names starting with "al" do.
        String typed = args[args.length - 1].toLowerCase(Locale.ROOT);
        options.removeIf(option -> !option.toLowerCase(Locale.ROOT).startsWith(typed));
        return options;
    }
}
