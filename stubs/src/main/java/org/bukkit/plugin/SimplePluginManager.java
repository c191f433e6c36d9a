// Stand-in for the Bukkit API (org.bukkit.plugin.SimplePluginManager): the server's in-memory plug-in manager.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public SimplePluginManager(Server server) {
        this.server = server;
    }

    // Used by the stand-in's loader once a plug-in is created.
    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getDescription().getName().replace(' ', '_'), plugin);
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name.replace(' ', '_'));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && getPlugin(plugin.getName()) == plugin && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        // Unlike Bukkit, this stub registers no commands from plugin.yml when a plug-in is
        // enabled.
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        // Unlike Bukkit, these calls have no error handling of their own, so one failure skips the
        // rest, and message channels and chunk tickets are not released.
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    // Disables every plug-in, the last loaded first.
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    // The default of a permission some plug-in declares in its plugin.yml, or null when none does.
    public Boolean getPermissionDefault(String permission, boolean op) {
        for (Plugin plugin : getPlugins()) {
            String value = plugin.getDescription().getPermissionDefaults().get(permission);
            if (value != null) {
                switch (value.toLowerCase().replace(" ", "").replace("_", "")) {
                    case "true":
                        return true;
                    case "false":
                        return false;
                    case "notop":
                    case "!op":
                    case "notoperator":
                        return !op;
                    // Any other text counts as op here, so "!operator", "!admin" and "notadmin" go
                    // to ops, while Bukkit reads them as not op and rejects unknown names.
                    default:
                        return op;
                }
            }
        }
        return null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Bukkit throws IllegalPluginAccessException here.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        Collections.addAll(methods, listener.getClass().getMethods());
        Collections.addAll(methods, listener.getClass().getDeclaredMethods());
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName()
                        + " attempted to register an invalid EventHandler method signature \"" + method + "\" in "
                        + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            getHandlerList(params[0]).register(new RegisteredListener(listener, plugin, handler.priority(),
                    handler.ignoreCancelled(), method, params[0]));
        }
    }

    // The static getHandlerList() of the event class or of the nearest superclass declaring one.
    private static HandlerList getHandlerList(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null && Event.class.isAssignableFrom(type) && type != Event.class;
                type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // try the superclass
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName()
                + ". Static getHandlerList method required!");
    }

    @Override
    public void callEvent(Event event) {
        // Runs on the calling thread with no lock or thread check, unlike Bukkit, which rejects
        // events fired from the wrong thread.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            // (handler lists are static: skip plug-ins of an earlier stand-in server in the same JVM)
            if (!registration.getPlugin().isEnabled() || registration.getPlugin().getServer() != server) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (InvocationTargetException ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getDescription().getFullName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                // Bukkit logs any listener failure and goes on; here this one ends the dispatch.
                throw new IllegalStateException(ex);
            }
        }
    }
}
