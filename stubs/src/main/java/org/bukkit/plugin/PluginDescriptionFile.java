// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): a plug-in's plugin.yml, read with SnakeYAML.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private String description;
    private final List<String> authors = new ArrayList<>();
    private final List<String> depend = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();
    // permission node -> its "default:" value (true, false, op, not op)
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (!(loaded instanceof Map)) {
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        // Taken exactly as written here; Bukkit rejects names with characters outside its allowed
        // set and turns spaces into underscores.
        name = required(map, "name");
        main = required(map, "main");
        version = required(map, "version");
        description = map.get("description") == null ? null : map.get("description").toString();
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        addAll(authors, map.get("authors"));
        addAll(depend, map.get("depend"));
        addAll(softDepend, map.get("softdepend"));
        if (map.get("permissions") instanceof Map<?, ?> permissions) {
            for (Map.Entry<?, ?> entry : permissions.entrySet()) {
                Object def = entry.getValue() instanceof Map<?, ?> node ? node.get("default") : null;
                permissionDefaults.put(entry.getKey().toString(), def == null ? "op" : def.toString());
            }
        }
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            // Bukkit reports a bad plugin.yml with InvalidDescriptionException rather than
            // IllegalArgumentException.
            throw new IllegalArgumentException(key + " is not defined");
        }
        return value.toString();
    }

    /**
     * A single value counts as a one-item list here, while Bukkit rejects non-list values and also
     * turns spaces into underscores in depend names.
     */
    private static void addAll(List<String> list, Object value) {
        if (value instanceof List<?> values) {
            for (Object item : values) {
                list.add(item.toString());
            }
        } else if (value != null) {
            list.add(value.toString());
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAuthors() {
        return Collections.unmodifiableList(authors);
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    public Map<String, String> getPermissionDefaults() {
        return Collections.unmodifiableMap(permissionDefaults);
    }
}
