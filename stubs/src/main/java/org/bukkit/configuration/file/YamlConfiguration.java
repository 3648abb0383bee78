// Stand-in for Paper's API: org.bukkit.configuration.file.YamlConfiguration, read and written with
// snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    /** A file that is missing or not valid YAML gives an empty configuration; the latter is logged. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            report("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (reader) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) text.append(buffer, 0, n);
            config.loadFromString(text.toString());
        } catch (IOException | RuntimeException e) {
            report("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }

    public void loadFromString(String contents) {
        // Bukkit throws the checked InvalidConfigurationException for bad YAML or a top level that
        // is not a map; here the snakeyaml exception or an IllegalArgumentException escapes
        // unchecked.
        Object data = new Yaml().load(contents);
        if (data instanceof Map<?, ?> map) setAll(map);
        else if (data != null) throw new IllegalArgumentException("top level is not a map");
    }

    @Override
    public String saveToString() {
        Map<String, Object> values = getValues();
        if (options.copyDefaults() && defaults != null) {
            // Only top-level keys are merged, so a section present in both keeps just its own
            // keys, while Bukkit's copy of defaults also reaches keys nested inside sections.
            defaults.getValues().forEach(values::putIfAbsent);
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        dumper.setWidth(Integer.MAX_VALUE);
        String header = options.header() == null ? "" : "# " + options.header().replace("\n", "\n# ") + "\n";
        return header + (values.isEmpty() ? "" : new Yaml(dumper).dump(values));
    }

    private static void report(String message) {
        if (Bukkit.getServer() != null) Bukkit.getServer().print("[SEVERE] " + message);
        else System.err.println(message);
    }
}
