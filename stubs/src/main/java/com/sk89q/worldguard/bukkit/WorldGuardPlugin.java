// Stand-in for the WorldGuard plug-in's main class (com.sk89q.worldguard.bukkit.WorldGuardPlugin), also its 6.x entry point.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    // Created before any plug-in's onLoad, so flags registered there land in this server's registry.
    public WorldGuardPlugin() {
        instance = this;
        WorldGuard.getInstance().setPlatform(new WorldGuardPlatform());
    }

    public static WorldGuardPlugin inst() {
        return instance;
    }

    public FlagRegistry getFlagRegistry() {
        return WorldGuard.getInstance().getFlagRegistry();
    }
}
