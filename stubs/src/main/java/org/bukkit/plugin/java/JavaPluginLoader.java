// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPluginLoader): creates a plug-in from its description and
// a class loader, and switches it on and off.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private JavaPluginLoader() {
    }

    public static JavaPlugin create(Server server, PluginDescriptionFile description, File dataFolder,
            ClassLoader classLoader) throws ReflectiveOperationException {
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, classLoader)
                .asSubclass(JavaPlugin.class);
        JavaPlugin.PENDING.set(new Object[] {server, description, dataFolder, classLoader});
        try {
            return main.getDeclaredConstructor().newInstance();
        } finally {
            JavaPlugin.PENDING.remove();
        }
    }

    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }
}
