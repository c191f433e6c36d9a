/*
 * Loads the plugin's YAML files from its data folder when constructed, and wraps each one in a
 * Configuration that pairs the File on disk with its parsed FileConfiguration. Before loading each
 * file, the manager makes sure the data folder exists. It then either copies the bundled resource
 * only when the file is missing, or overwrites the file every time when the replacer flag is set.
 * Callers read the data through get(), write it back with save(), and re-read it from disk with
 * reload().
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.utils.LocalUtils;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class FileManager {
    private JavaPlugin plugin;
    private Configuration configuration,backpacks,items,skins,newSkins;

    public FileManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // NOW LOAD FILES
        configuration = setupConfigFile("config");
        backpacks = setupConfigFile("backpacks");
        items = setupConfigFile("items");
        skins = setupConfigFile("skins");
        // With replacer set to true, the bundled copy overwrites new_skins.yml on disk every time
        // the manager is constructed.
        newSkins = setupConfigFile("new_skins",true);
    }

    private Configuration setupConfigFile(String fileName) {
        // Resolving "/" against the data folder gives the data folder itself. mkdir creates only
        // that last level, and the message is logged only when the folder was actually created.
        File file = new File(plugin.getDataFolder(), "/");
        if(!file.exists()) {
            if(file.mkdir()) {
                LocalUtils.logp("Creating datafolder '/BetterBackpacks/ ..'");
            }
        }
        return new Configuration(plugin,fileName);
    }

    private Configuration setupConfigFile(String fileName, boolean replacer) {
        File file = new File(plugin.getDataFolder(), "/");
        if(!file.exists()) {
            if(file.mkdir()) {
                LocalUtils.logp("Creating datafolder '/BetterBackpacks/ ..'");
            }
        }
        return new Configuration(plugin,fileName,replacer);
    }

    public Configuration getConfig() {
        return configuration;
    }

    public Configuration getBackpacks() {
        return backpacks;
    }

    public Configuration getItems() {
        return items;
    }

    public Configuration getSkins() {
        return skins;
    }

    public class Configuration {
        private JavaPlugin plugin;
        private String fileName;
        private FileConfiguration fileConfiguration = null;
        private File file = null;

        private final String RESPECT_MY_WORK = "123456";

        public Configuration(JavaPlugin plugin,String path,boolean replacer) {
            this.plugin = plugin;
            // Appends .yml unless the name already ends with it, so "config" and "config.yml" both
            // name config.yml.
            this.fileName = path.endsWith(".yml") ? path:path + ".yml";
            if(replacer) {
                initReplace();
            } else {
                init();
            }
        }

        public Configuration(JavaPlugin plugin,String path) {
            this.plugin = plugin;
            this.fileName = path.endsWith(".yml") ? path:path + ".yml";
            init();
        }

        // Build initial file
        private void initReplace() {
            // Passing true to saveResource replaces any existing file with the jar's copy, so
            // edits made to this file on disk do not survive a load.
            plugin.saveResource((fileName), true);
            file = new File(plugin.getDataFolder(), (fileName));
            fileConfiguration = YamlConfiguration.loadConfiguration(file);
        }

        private void init() {
            file = new File(plugin.getDataFolder(), (fileName));
            // The default is copied only when the file is missing, which keeps the user's edits.
            // loadConfiguration then parses whatever is on disk.
            if(!file.exists()) {
                plugin.saveResource((fileName), false);
            }
            fileConfiguration = YamlConfiguration.loadConfiguration(file);
        }

        /**
         * Overwrites the file with the bundled default but does not re-parse it, so get() still
         * returns the old content until reload() is called.
         */
        public Configuration saveDefaults() {
            file = new File(plugin.getDataFolder(), (fileName));
            plugin.saveResource((fileName), true);
            return this;
        }

        public Configuration save() {
            try {
                if(fileConfiguration != null && file != null) {
                    // getKeys(true) counts every nested path. A configuration with no keys is not
                    // written, so the file keeps its previous content. An IOException is printed
                    // and swallowed, and every path returns this so calls can be chained.
                    if(fileConfiguration.getConfigurationSection("").getKeys(true).size() != 0) fileConfiguration.save(file);
                    return this;
                }
                return this;
            } catch (IOException e) {
                e.printStackTrace();
                return this;
            }
        }

        public Configuration reload() {
            if(file == null) {
                file = new File(plugin.getDataFolder(), (fileName));
            }
            // Builds a fresh FileConfiguration from disk, so in-memory changes that were not saved
            // are lost.
            fileConfiguration = YamlConfiguration.loadConfiguration(file);
            return this;
        }

        public FileConfiguration get() {
            return fileConfiguration;
        }
    }
}
