// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.Flag): a named region flag.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
    private final String name;

    protected Flag(String name) {
        if (name == null || !name.matches("[A-Za-z0-9\\-_]+")) {
            throw new IllegalArgumentException("Flag name '" + name + "' contains invalid characters");
        }
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public T getDefault() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name='" + name + "'}";
    }
}
