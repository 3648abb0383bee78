// Stand-in for Paper's API: org.bukkit.plugin.PluginManager. It loads a plug-in as Paper does
// (plugin.yml, its depend list, the main class in a class loader of its own), enables and disables
// it, runs event handlers in priority order and knows each permission's default.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Loads a plug-in jar in a class loader of its own and enables it; null when it cannot load. */
    public Plugin loadPlugin(File jar) throws Exception {
        return loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
    }

    /** Loads the plug-in whose plugin.yml and classes the given loader holds, and enables it. */
    public Plugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            description = new PluginDescriptionFile(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String dependency : description.getDepend()) {
            if (!plugins.containsKey(dependency)) {
                server.print("[server] Could not load " + description.getName() + ": unknown dependency " + dependency);
                return null;
            }
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()), loader);
        description.getCommands().forEach((name, settings) ->
                server.registerCommand(new PluginCommand(name, (String) settings.get("usage"), plugin)));
        description.getPermissions().forEach((node, settings) ->
                permissionDefaults.put(node, String.valueOf(settings.getOrDefault("default", "op"))));
        plugins.put(plugin.getName(), plugin);
        enablePlugin(plugin);
        return plugin;
    }

    /** Enables a plug-in the stand-in server brings itself; it has no resources of its own. */
    public void enableBuiltIn(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()), null);
        plugins.put(plugin.getName(), plugin);
        enablePlugin(plugin);
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        server.print("[server] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /** Runs its onDisable and drops its listeners. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.print("[server] Disabling " + plugin.getName());
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    /** Disables every plug-in, the last loaded first. */
    public void disablePlugins() {
        List<Plugin> loaded = new ArrayList<>(plugins.values());
        for (int i = loaded.size() - 1; i >= 0; i--) disablePlugin(loaded.get(i));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /** Runs the handlers that take the event, lowest priority first; an error in one is printed, as Paper logs it. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("[server] Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName() + ": " + e.getCause());
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The plugin.yml default of a node: true, false, op or not op; a node no plug-in declares is for ops. */
    public boolean hasDefaultPermission(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op").toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }
}
