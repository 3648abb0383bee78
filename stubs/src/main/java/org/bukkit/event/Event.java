// Stand-in for Paper's API: org.bukkit.event.Event, the base of everything handed to listeners.
package org.bukkit.event;

public abstract class Event {
}
