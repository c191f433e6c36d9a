// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.registry.FlagRegistry): flags by name, case-insensitive.
package com.sk89q.worldguard.protection.flags.registry;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.sk89q.worldguard.protection.flags.Flag;

public class FlagRegistry {
    private final Map<String, Flag<?>> flags = new LinkedHashMap<>();

    /**
     * Accepts flags at any time, unlike WorldGuard, which throws IllegalStateException once its
     * registry has been initialized.
     */
    public void register(Flag<?> flag) {
        String key = flag.getName().toLowerCase(Locale.ROOT);
        if (flags.containsKey(key)) {
            throw new FlagConflictException("A flag already exists by the name " + flag.getName());
        }
        flags.put(key, flag);
    }

    public Flag<?> get(String name) {
        return name == null ? null : flags.get(name.toLowerCase(Locale.ROOT));
    }
}
