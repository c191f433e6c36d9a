// Stand-in for the Bukkit API (org.bukkit.plugin.RegisteredListener): one @EventHandler method of a listener.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final Plugin plugin;
    private final EventPriority priority;
    private final boolean ignoreCancelled;
    private final Method method;
    private final Class<?> eventClass;

    public RegisteredListener(Listener listener, Plugin plugin, EventPriority priority, boolean ignoreCancelled,
            Method method, Class<?> eventClass) {
        this.listener = listener;
        this.plugin = plugin;
        this.priority = priority;
        this.ignoreCancelled = ignoreCancelled;
        this.method = method;
        this.eventClass = eventClass;
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    // Skips events of another class sharing the handler list, and cancelled ones when asked to.
    public void callEvent(Event event) throws InvocationTargetException, IllegalAccessException {
        if (!eventClass.isInstance(event)) {
            return;
        }
        if (ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
            return;
        }
        // Calls the handler method directly, while Bukkit goes through an EventExecutor and wraps
        // a handler's failure in an EventException rather than these reflection exceptions.
        method.invoke(listener, event);
    }
}
