// Stand-in for Paper's API: org.bukkit.plugin.PluginDescriptionFile, what a plug-in's plugin.yml
// says of it, read as plain YAML since permission nodes hold dots.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final Map<String, Object> yaml;

    public PluginDescriptionFile(Reader reader) {
        this.yaml = new Yaml().load(reader);
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.yaml = new HashMap<>(Map.of("name", name, "version", version, "main", main));
    }

    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }

    @SuppressWarnings("unchecked")
    public List<String> getDepend() { return (List<String>) yaml.getOrDefault("depend", List.of()); }

    /** Each command with its settings, such as usage. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of()); }

    /** Each permission node with its settings, such as default. */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() { return (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of()); }
}
