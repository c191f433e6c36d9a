// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfigurationOptions): the header written as
// comments on save, and whether defaults are copied into the configuration.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private String header;
    private boolean copyDefaults;

    public String header() {
        return header;
    }

    public FileConfigurationOptions header(String value) {
        header = value;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
