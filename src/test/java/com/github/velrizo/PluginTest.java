package com.github.velrizo;

import com.zetaplugins.lifestealz.LifeStealZ;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

/**
 * Runs the plug-in in the stand-in server, loaded from the class path as Paper loads a jar, in a
 * temporary server folder, and drives it with the stand-in's verbs.
 */
abstract class PluginTest {

    @TempDir
    Path folder;
    Server server;
    VelriZoPlugin plugin;
    private Main console;
    private ByteArrayOutputStream output;
    private int seen;

    @BeforeEach
    void start() throws Exception {
        boot();
        load();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void boot() throws Exception {
        output = new ByteArrayOutputStream();
        seen = 0;
        server = Server.start(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        console = new Main(server);
    }

    void load() throws Exception {
        plugin = (VelriZoPlugin) server.getPluginManager().loadPlugin(getClass().getClassLoader());
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    /** Runs the lines as the stand-in's input and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) console.run(line);
        return printed();
    }

    /** What was printed since the last look. */
    String printed() {
        String all = output.toString(StandardCharsets.UTF_8);
        String recent = all.substring(seen);
        seen = all.length();
        return recent;
    }

    File data(String name) {
        return folder.resolve("plugins/VelriZo/" + name).toFile();
    }

    String read(String name) throws Exception {
        return Files.readString(data(name).toPath());
    }

    /** Changes config.yml and reloads, as an owner edits the file and runs /velrizo reload. */
    void config(String path, Object value) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        config.set(path, value);
        config.save(data("config.yml"));
        run("cmd console velrizo reload");
    }

    /** Replaces shops.yml and reloads. */
    void shops(String yaml) throws Exception {
        Files.writeString(data("shops.yml").toPath(), yaml);
        run("cmd console velrizo reload");
    }

    Player player(String name) {
        return server.getPlayer(name);
    }

    int hearts(String name) {
        return (int) (LifeStealZ.getAPI().getPlayerData(player(name).getUniqueId()).getMaxHealth() / 2);
    }

    int count(String name, Material material) {
        return Arrays.stream(player(name).getInventory().getStorageContents())
                .filter(i -> i != null && i.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }
}
