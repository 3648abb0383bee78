// Stand-in for PlaceholderAPI's PlaceholderExpansion: an identifier and the answers to its
// placeholders, registered with the PlaceholderAPI stand-in.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PlaceholderExpansion {

    public abstract @NotNull String getIdentifier();

    public abstract @NotNull String getAuthor();

    public abstract @NotNull String getVersion();

    public boolean persist() { return false; }

    public @Nullable String onRequest(OfflinePlayer player, @NotNull String params) { return null; }

    /** False when PlaceholderAPI is not enabled or the identifier is taken. */
    public boolean register() {
        PlaceholderAPIPlugin placeholderAPI = PlaceholderAPIPlugin.getInstance();
        return placeholderAPI != null && placeholderAPI.isEnabled() && placeholderAPI.register(this);
    }
}
