// Stand-in for the WorldGuard 7 API (com.sk89q.worldguard.WorldGuard): the entry point to flags and regions.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();

    private FlagRegistry flagRegistry = new FlagRegistry();
    private WorldGuardPlatform platform;

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public WorldGuardPlatform getPlatform() {
        if (platform == null) {
            throw new IllegalStateException("WorldGuard is not loaded");
        }
        return platform;
    }

    // Set by the WorldGuard plug-in when it is created. Several stand-in servers may run one after
    // another in one JVM, so a new platform also starts a new, empty flag registry.
    public void setPlatform(WorldGuardPlatform platform) {
        this.platform = platform;
        this.flagRegistry = new FlagRegistry();
    }
}
