// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.regions.ProtectedRegion): id, priority and flag values.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

/**
 * Uses Object's equals and hashCode, so regions compare by identity, unlike WorldGuard, where
 * regions with the same id are equal.
 */
public abstract class ProtectedRegion {
    private final String id;
    private int priority;
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    protected ProtectedRegion(String id) {
        if (id == null || !id.matches("[A-Za-z0-9_,'\\-+/]+")) {
            throw new IllegalArgumentException("Invalid region id: " + id);
        }
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public abstract boolean contains(BlockVector3 position);

    public Map<Flag<?>, Object> getFlags() {
        return flags;
    }

    public <T extends Flag<V>, V> void setFlag(T flag, V value) {
        if (value == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Flag<V>, V> V getFlag(T flag) {
        return (V) flags.get(flag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id='" + id + "', priority=" + priority + ", flags=" + flags + "}";
    }
}
