// Stand-in for the Bukkit API (org.bukkit.event.Event): the base of every event.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }

    public abstract HandlerList getHandlers();
}
