// Stand-in for Paper's API: org.bukkit.plugin.Plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/**
 * Declares only eight of Paper's Plugin methods.
 */
public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    Logger getLogger();
    boolean isEnabled();
    Server getServer();
    void onEnable();
    void onDisable();
}
