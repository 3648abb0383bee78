// Stand-in for Paper's API: org.bukkit.Location, a point in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {}
