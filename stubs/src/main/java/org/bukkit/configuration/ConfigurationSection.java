// Stand-in for Paper's API: org.bukkit.configuration.ConfigurationSection, values under dotted
// paths. The one-argument getters fall back to the root's defaults at the same path; those with a
// default argument take that argument instead, as Bukkit's do.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String fullPath;
    /** Set on the root only. */
    protected ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.fullPath = "";
    }

    private ConfigurationSection(ConfigurationSection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    /** The keys set here; with deep, the paths below them too. */
    public Set<String> getKeys(boolean deep) {
        // Keys from the defaults are never added here, while Bukkit adds them when copyDefaults is
        // on.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String sub : section.getKeys(true)) keys.add(entry.getKey() + "." + sub);
            }
        }
        return keys;
    }

    /** The values set here, sections turned into maps, as YAML writes them. */
    public Map<String, Object> getValues() {
        // Takes no deep flag, unlike Bukkit's getValues(boolean), and nested sections always come
        // back as maps, where Bukkit hands back the section objects themselves.
        Map<String, Object> values = new LinkedHashMap<>();
        map.forEach((key, value) -> values.put(key, value instanceof ConfigurationSection s ? s.getValues() : value));
        return values;
    }

    public Object get(String path) {
        return get(path, getDefault(path));
    }

    public Object get(String path, Object def) {
        // An empty path looks up the key "" here; Bukkit returns the section itself.
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1), def) : def;
    }

    private Object getDefault(String path) {
        ConfigurationSection defs = root.defaults;
        return defs == null ? null : defs.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    public boolean contains(String path) { return get(path) != null; }
    /**
     * Ignores copyDefaults; Bukkit's isSet also counts default values when that option is on.
     */
    public boolean isSet(String path) { return get(path, null) != null; }

    /** A null value removes the path. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        ConfigurationSection section = map.get(head) instanceof ConfigurationSection s ? s : createSection(head);
        section.set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection parent = dot < 0 ? this : createOrGet(path.substring(0, dot));
        String key = path.substring(dot + 1);
        ConfigurationSection section = new ConfigurationSection(root, parent.fullPath.isEmpty() ? key : parent.fullPath + "." + key);
        parent.map.put(key, section);
        return section;
    }

    private ConfigurationSection createOrGet(String path) {
        return get(path, null) instanceof ConfigurationSection s ? s : createSection(path);
    }

    /** Turns nested maps, as YAML reads them, into sections. */
    public void setAll(Map<?, ?> values) {
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> nested) createSection(key.toString()).setAll(nested);
            else map.put(key.toString(), value);
        });
    }

    /** A section set here, or an empty one made here when only the defaults have one. */
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection s ? s : null;
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0L);
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /** Strings, numbers, booleans and characters of the list as text; empty when there is none. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) result.add(o.toString());
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof Map<?, ?> m) result.add(m);
        }
        return result;
    }
}
