// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): a few enchantments, known by key.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    public static final Enchantment LURE = new Enchantment("lure", "LURE");
    public static final Enchantment DURABILITY = new Enchantment("unbreaking", "DURABILITY");
    public static final Enchantment MENDING = new Enchantment("mending", "MENDING");

    private final NamespacedKey key;
    private final String name;

    private Enchantment(String key, String name) {
        this.key = new NamespacedKey(NamespacedKey.MINECRAFT, key);
        this.name = name;
        BY_KEY.put(this.key, this);
    }

    /**
     * Only the three keys registered above resolve; any other key, even minecraft:sharpness, gives
     * null, unlike Bukkit.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + name + "]";
    }
}
