/*
 * Static converters between WorldEdit 6 and Bukkit locations and vectors. Each location conversion
 * adapts the world through BukkitAdapter and copies x, y, z, yaw and pitch. Each vector conversion
 * copies the three coordinates.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.legacy.utility;

import com.sk89q.worldedit.Location;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;

/**
 * Converts locations and vectors between WorldEdit 6 and Bukkit.
 */
public class WorldGuardFlagUtilities {

    public static org.bukkit.Location adaptLocation(Location location) {
        // The extent is cast to a WorldEdit World, so a location whose extent is not a world
        // throws ClassCastException here.
        return new org.bukkit.Location(BukkitAdapter.adapt((World) location.getExtent()),
                location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    public static Location adaptLocation(org.bukkit.Location location) {
        // The position goes through adaptVector, because a WorldEdit 6 location holds its
        // coordinates as a Vector.
        return new Location(BukkitAdapter.adapt(location.getWorld()), adaptVector(location.toVector()),
                location.getYaw(), location.getPitch());
    }

    public static org.bukkit.util.Vector adaptVector(Vector vector) {
        return new org.bukkit.util.Vector(vector.getX(), vector.getY(), vector.getZ());
    }

    public static Vector adaptVector(org.bukkit.util.Vector vector) {
        return new Vector(vector.getX(), vector.getY(), vector.getZ());
    }
}
