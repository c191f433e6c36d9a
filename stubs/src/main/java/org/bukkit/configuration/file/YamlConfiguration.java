// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): YAML through SnakeYAML. Nested
// maps become sections; the header is written as "# " comment lines on save and read back from leading comments.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions dumper = new DumperOptions();
        dumper.setIndent(2);
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setAllowUnicode(true);
        dumper.setSplitLines(false);
        Representer representer = new Representer(dumper);
        representer.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        LoaderOptions loader = new LoaderOptions();
        // With SafeConstructor, a map tagged with "==" stays a map and becomes a section, whereas
        // Bukkit's own constructor rebuilds the serializable object it describes.
        return new Yaml(new SafeConstructor(loader), representer, dumper, loader);
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) {
            options = new YamlConfigurationOptions();
        }
        return (YamlConfigurationOptions) options;
    }

    @Override
    public String saveToString() {
        String dump = yaml().dump(plain(this));
        if (dump.equals("{}\n")) {
            dump = "";
        }
        StringBuilder header = new StringBuilder();
        String text = options().header();
        if (text != null && !text.isEmpty()) {
            for (String line : text.split("\r?\n", -1)) {
                header.append("# ").append(line).append('\n');
            }
            header.append('\n');
        }
        return header + dump;
    }

    // Sections as plain maps, for SnakeYAML.
    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection) {
            value = ((ConfigurationSection) value).getValues(false);
        }
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object element : (List<?>) value) {
                result.add(plain(element));
            }
            return result;
        }
        return value;
    }

    // Replaces everything held with the YAML text's contents.
    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        if (contents == null) {
            throw new IllegalArgumentException("Contents cannot be null");
        }
        Object input;
        try {
            input = yaml().load(contents);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(ex);
        }
        if (input != null && !(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        String header = parseHeader(contents);
        if (!header.isEmpty()) {
            options().header(header);
        }
        map.clear();
        if (input != null) {
            convertMapsToSections((Map<?, ?>) input, this);
        }
    }

    private static void convertMapsToSections(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map) {
                convertMapsToSections((Map<?, ?>) entry.getValue(), section.createSection(key));
            } else {
                section.set(key, entry.getValue());
            }
        }
    }

    // The leading "#" lines, without the "# ".
    private static String parseHeader(String contents) {
        StringBuilder header = new StringBuilder();
        for (String line : contents.split("\r?\n", -1)) {
            if (!line.startsWith("#")) {
                break;
            }
            String text = line.substring(1);
            header.append(header.length() == 0 ? "" : "\n").append(text.startsWith(" ") ? text.substring(1) : text);
        }
        return header.toString();
    }

    // An empty configuration when the file is missing; also when it cannot be read or parsed (logged).
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // A missing file is an empty configuration.
        } catch (IOException | InvalidConfigurationException ex) {
            logger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            logger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }

    private static Logger logger() {
        // With no server set, this stub logs to the "Minecraft" logger, where Bukkit.getLogger()
        // would fail on the absent server.
        return Bukkit.getServer() != null ? Bukkit.getServer().getLogger() : Logger.getLogger("Minecraft");
    }
}
