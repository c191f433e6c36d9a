// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfigurationOptions).
package org.bukkit.configuration.file;

/**
 * There is no indent option here: saves always indent by two spaces, unlike Bukkit's settable
 * indent().
 */
public class YamlConfigurationOptions extends FileConfigurationOptions {
    @Override
    public YamlConfigurationOptions header(String value) {
        super.header(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }
}
