// Stand-in for Paper's API: org.bukkit.World. Items dropped in it are printed with the player
// they fell beside.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        String where = server.getOnlinePlayers().stream().filter(p -> p.getLocation().equals(location))
                .map(p -> p.getName() + "'s feet").findFirst().orElse(location.toString());
        server.print("[" + name + "] dropped " + item + " at " + where);
    }
}
