// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

/**
 * Unlike Bukkit's JavaPlugin, this stub has no config, command or plug-in file accessors, so a
 * plug-in calling getConfig or getCommand will not compile against it.
 */
public abstract class JavaPlugin implements Plugin {
    // What the loader is creating on this thread: the constructor takes it, as the real one takes
    // it from its class loader, so a plug-in is ready before its own constructor body runs.
    static final ThreadLocal<Object[]> PENDING = new ThreadLocal<>();

    private boolean isEnabled = false;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;

    public JavaPlugin() {
        Object[] pending = PENDING.get();
        if (pending == null) {
            throw new IllegalStateException("JavaPlugin requires the server's plug-in loader");
        }
        PENDING.remove();
        this.server = (Server) pending[0];
        this.description = (PluginDescriptionFile) pending[1];
        this.dataFolder = (File) pending[2];
        this.classLoader = (ClassLoader) pending[3];
        this.logger = new PluginLogger(this);
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    // Looks only in the plug-in's own jar when it has one, like the real plug-in class loader.
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        URL url = classLoader instanceof URLClassLoader
                ? ((URLClassLoader) classLoader).findResource(filename)
                : classLoader.getResource(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in "
                    + getName());
        }
        File outFile = new File(dataFolder, resourcePath);
        outFile.getAbsoluteFile().getParentFile().mkdirs();
        try (InputStream input = in) {
            if (!outFile.exists() || replace) {
                try (OutputStream out = Files.newOutputStream(outFile.toPath())) {
                    input.transferTo(out);
                }
            } else {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile + " because "
                        + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    // Sets the flag first, then calls onEnable / onDisable (as the real server does).
    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
