/*
 * Appends timestamped purchase, sell and admin lines to a log file in the plugin data folder, with
 * the file name taken from the config. Each line is formatted on the calling thread and written by
 * its own background task. Nothing is written while logging is disabled.
 */
package com.github.velrizo.log;

import com.github.velrizo.VelriZoPlugin;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.Bukkit;

public class TransactionLogger {

    private final VelriZoPlugin plugin;
    private File logFile;
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public TransactionLogger(VelriZoPlugin plugin) {
        this.plugin = plugin;
        this.logFile = new File(plugin.getDataFolder(), plugin.getConfigManager().getLogFile());
    }

    public void reload() {
        // Only later log calls use the new path; writes already queued keep the file they
        // captured.
        this.logFile = new File(plugin.getDataFolder(), plugin.getConfigManager().getLogFile());
    }

    public void logPurchase(String playerName, String itemName, int price, int heartsAfter) {
        log("PURCHASE", playerName + " bought " + itemName + " for " + price + " hearts (now: " + heartsAfter + ")");
    }

    public void logSell(String playerName, String itemName, int price) {
        log("SELL", playerName + " listed " + itemName + " for " + price + " hearts");
    }

    public void logAdminAction(String adminName, String action) {
        log("ADMIN", adminName + " " + action);
    }

    private void log(String type, String message) {
        if (!plugin.getConfigManager().isLoggingEnabled()) return;

        // Lines take the form [yyyy-MM-dd HH:mm:ss] [PURCHASE] message. The time is taken when log
        // is called, not when the write runs.
        String line = "[" + LocalDateTime.now().format(FMT) + "] [" + type + "] " + message;
        File targetLogFile = this.logFile;

        // Append the line to the log file asynchronously
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Creates the parent folder if it is missing, and FileWriter with true appends to
                // the file instead of overwriting it.
                targetLogFile.getParentFile().mkdirs();
                try (PrintWriter writer = new PrintWriter(new FileWriter(targetLogFile, true))) {
                    writer.println(line);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to write transaction log: " + e.getMessage());
            }
        });
    }
}
