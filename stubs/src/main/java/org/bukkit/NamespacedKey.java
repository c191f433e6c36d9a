// Stand-in for the Bukkit API (org.bukkit.NamespacedKey): a "namespace:key" identifier (recipes, enchantments).
package org.bukkit;

import java.util.Locale;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Only the character sets are checked here; Bukkit also rejects a key whose
        // "namespace:key" text reaches 256 characters.
        if (namespace == null || !NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    // "namespace:key", or a bare key in the minecraft namespace; null when the text is not a valid key.
    public static NamespacedKey fromString(String string) {
        // Null or empty text gives null here, while Bukkit's fromString throws
        // IllegalArgumentException for both.
        if (string == null || string.isEmpty()) {
            return null;
        }
        int colon = string.indexOf(':');
        try {
            return colon < 0 ? new NamespacedKey(MINECRAFT, string)
                    : new NamespacedKey(colon == 0 ? MINECRAFT : string.substring(0, colon), string.substring(colon + 1));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamespacedKey && namespace.equals(((NamespacedKey) obj).namespace)
                && key.equals(((NamespacedKey) obj).key);
    }

    @Override
    public int hashCode() {
        return 47 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
