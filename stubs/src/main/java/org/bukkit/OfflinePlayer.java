// Stand-in for Paper's API: org.bukkit.OfflinePlayer, a player known by id whether online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
}
