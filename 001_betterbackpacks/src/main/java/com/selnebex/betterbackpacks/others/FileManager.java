/*
 * Opens the plugin's YAML files once, at construction, and keeps each one as a Configuration that
 * pairs the file in the data folder with its parsed FileConfiguration. The constructor makes sure
 * the data folder exists. It then copies each bundled resource there if it is absent and loads it,
 * except new_skins, which is overwritten from the jar before loading. Callers get the parsed trees
 * through the getters and call save or reload on a Configuration to write or reread its file.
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
	private Configuration configuration;
	private Configuration backpacks;
	private Configuration items;
        private Configuration skins, newSkins;

	public FileManager(JavaPlugin plugin) {
		this.plugin=plugin;
		this.configuration = setupConfigFile("config");
		this.backpacks = setupConfigFile("backpacks");
		this.items = setupConfigFile("items");
                this.skins= setupConfigFile("skins");
                // Passing true makes new_skins be overwritten from the jar every time a
                // FileManager is built, so edits made to that file on disk are discarded at each
                // construction.
                this.newSkins = setupConfigFile("new_skins",true);
	}
	
	private Configuration setupConfigFile(String fileName) {
        // This resolves to the data folder itself, which is created before Configuration copies or
        // loads a file in it; a failed mkdir is neither logged nor treated as an error.
        File f = new File(plugin.getDataFolder(), "/");
        if(!f.exists()) {
            if(f.mkdir())LocalUtils.logp("Creating datafolder '/BetterBackpacks/ ..'");
        }
        // A name such as "config" becomes "config.yml", while "config.yml" is kept as it is;
        // Configuration applies the same rule again, so either form works.
        String file = fileName.endsWith(".yml")?fileName:fileName+".yml";
	    return new Configuration(plugin,file);
	}
	
	private Configuration setupConfigFile(String fileName,boolean forceReplace) {
	      File f = new File(plugin.getDataFolder(), "/");
	      if(!f.exists()) {
	          if(f.mkdir())LocalUtils.logp("Creating datafolder '/BetterBackpacks/ ..'");
	      }
	      String file = fileName.endsWith(".yml")?fileName:fileName+".yml";
	      return new Configuration(plugin,file,forceReplace);
	  }
	
	public Configuration getConfig() {return this.configuration;}
	public Configuration getBackpacks() {return this.backpacks;}
	public Configuration getItems() {return this.items;}
        public Configuration getSkins() {return this.skins;}
	
    /**
     * Binds one file name in the data folder to its parsed YAML; both constructors run init or
     * initReplace, so file and fileConfiguration are set once construction returns.
     */
    public class Configuration {
        private JavaPlugin plugin;
        private String fileName;
        private FileConfiguration fileConfiguration = null;
        private File file = null;
        private final String RESPECT_MY_WORK = "%%__USER__%%";
        
        public Configuration(JavaPlugin plugin, String fileName,boolean replaceFromJar) {
            this.plugin = plugin;
            this.fileName = fileName.endsWith(".yml")?fileName:fileName+".yml";
            
            if(replaceFromJar) {
                initReplace();
            }else this.init();
        }
        
        public Configuration(JavaPlugin plugin, String fileName) {
            this.plugin = plugin;
            this.fileName = fileName.endsWith(".yml")?fileName:fileName+".yml";
            this.init();
        }
        
        private void initReplace() {
            // Overwrites whatever is on disk with the jar copy before loading, so the loaded
            // values match the bundled file.
            plugin.saveResource(fileName,true);
            file = new File(plugin.getDataFolder(), fileName);
            fileConfiguration = YamlConfiguration.loadConfiguration(file);
        }

        private void init() {
            file = new File(plugin.getDataFolder(), fileName);
            // The bundled default is copied only when the file is missing, so edits already on
            // disk are kept.
            if(!file.exists()) {
                plugin.saveResource(fileName,false);
            }
            fileConfiguration = YamlConfiguration.loadConfiguration(file);
        }
        
        /**
         * Replaces the file on disk with the jar copy but leaves fileConfiguration as it was
         * loaded; call reload afterwards to see the defaults in memory.
         */
        public Configuration saveDefaults() {
            file = new File(plugin.getDataFolder(), fileName);
            plugin.saveResource(fileName,true);
            return this;
        }

        public Configuration save() {
            // Nothing is written before a file has been bound and loaded.
            if(fileConfiguration == null || file == null)return this;
            try {
                // Only write when the configuration holds any keys
                if(fileConfiguration.getConfigurationSection("").getKeys(true).size()!=0)fileConfiguration.save(file);
            } catch (IOException e) {
                // A write failure is only printed; the caller still gets this back with no sign of
                // the error.
                e.printStackTrace();
            }
            return this;
        }

        public Configuration reload() {
            if(file == null) {
                file = new File(plugin.getDataFolder(), fileName);
            }
            // Replaces the in-memory tree as a whole, so unsaved set() calls are lost and trees
            // returned earlier by get() keep the old values.
            fileConfiguration = YamlConfiguration.loadConfiguration(file);
            return this;
        }

        public FileConfiguration get() {
            return fileConfiguration;
        }
    }
}
