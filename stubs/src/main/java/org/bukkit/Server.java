// Stand-in for Paper's server (org.bukkit.Server): one world, the players who joined, the
// plug-ins, their commands and the scheduler, all on the thread that drives it. What a player
// would see and what the console runs is printed to its output.
package org.bukkit;

import com.zetaplugins.lifestealz.LifeStealZ;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInPlayer;
import standin.StandInScheduler;

public class Server {

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final World world = new World(this, "world");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    private Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    /**
     * Sets up the server folder, with bStats switched off, and enables the LifeStealZ and
     * PlaceholderAPI stand-ins.
     */
    public static Server start(File folder, PrintStream out) throws IOException {
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n", StandardCharsets.UTF_8);
        }
        Server server = new Server(folder, out);
        Bukkit.setServer(server);
        server.pluginManager.enableBuiltIn(new LifeStealZ(), new PluginDescriptionFile("LifeStealZ", "2.0.0", LifeStealZ.class.getName()));
        server.pluginManager.enableBuiltIn(new PlaceholderAPIPlugin(), new PluginDescriptionFile("PlaceholderAPI", "2.11.6", PlaceholderAPIPlugin.class.getName()));
        return server;
    }

    /** Disables the plug-ins, last loaded first, and lets the pending work finish. */
    public void stop() {
        pluginManager.disablePlugins();
        scheduler.finish();
        print("[server] stopped");
    }

    public File getPluginsFolder() { return new File(folder, "plugins"); }

    /** Prints one line of what the server shows. */
    public synchronized void print(String line) { out.println(line); }

    public String getName() { return "StandIn"; }
    public String getVersion() { return "stand-in (Paper API 1.21)"; }
    public boolean getOnlineMode() { return false; }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Advances the server by the given number of ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    // ── Players ────────────────────────────────────────────────────────

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    /** An exact name first, ignoring case, then the first online name it begins. */
    public Player getPlayer(String name) {
        Player exact = players.get(name.toLowerCase());
        if (exact != null) return exact;
        return players.values().stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
                .findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        String name = knownNames.get(id);
        return new OfflinePlayer() {
            public String getName() { return name; }
            public UUID getUniqueId() { return id; }
        };
    }

    public Player join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op, new Location(world, players.size(), 64, 0));
        players.put(name.toLowerCase(), player);
        knownNames.put(player.getUniqueId(), name);
        print("[server] " + name + " joined" + (op ? " (op)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
        print("[server] " + player.getName() + " left");
    }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 between 9 and 54, got " + size);
        }
        return new Inventory(owner, size, title);
    }

    // ── Commands ───────────────────────────────────────────────────────

    public void registerCommand(PluginCommand command) { commands.put(command.getName().toLowerCase(), command); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /**
     * Runs a command line, without its slash. A console command that no plug-in declares is only
     * printed, as a server log shows it; a player gets the unknown-command line.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (sender instanceof ConsoleCommandSender) print("[console] issued server command: /" + commandLine);
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            if (!(sender instanceof ConsoleCommandSender)) sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Tab completion of a command line as typed so far; a trailing space starts a new argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null || parts.length < 2) return new ArrayList<>();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
