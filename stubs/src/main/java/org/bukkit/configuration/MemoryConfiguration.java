// Stand-in for the Bukkit API (org.bukkit.configuration.MemoryConfiguration): a root section that can carry a
// tree of default values (addDefault); getters fall back to the defaults.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection {
    protected MemoryConfiguration defaults;

    public MemoryConfiguration() {
    }

    @Override
    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new MemoryConfiguration();
        }
        defaults.set(path, value);
    }

    public MemoryConfiguration getDefaults() {
        return defaults;
    }

    // Whether getKeys/getValues/isSet also count the defaults (FileConfiguration: options().copyDefaults()).
    protected boolean copiesDefaults() {
        return false;
    }
}
