// Stand-in for Paper's API: org.bukkit.event.EventPriority, in the order handlers run.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
