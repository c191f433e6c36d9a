// Stand-in for the WorldEdit Bukkit adapter (com.sk89q.worldedit.bukkit.BukkitAdapter): converts worlds and locations both ways.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

import org.bukkit.Bukkit;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new BukkitWorld(world);
    }

    public static org.bukkit.World adapt(World world) {
        if (world instanceof BukkitWorld bukkitWorld) {
            return bukkitWorld.getWorld();
        }
        // A name with no loaded Bukkit world gives null in this stub, unlike WorldEdit, which
        // throws IllegalArgumentException.
        return Bukkit.getWorld(world.getName());
    }

    public static Location adapt(org.bukkit.Location location) {
        World world = location.getWorld() == null ? null : adapt(location.getWorld());
        return new Location(world, Vector3.at(location.getX(), location.getY(), location.getZ()),
                location.getYaw(), location.getPitch());
    }

    public static org.bukkit.Location adapt(Location location) {
        org.bukkit.World world = location.getExtent() instanceof World w ? adapt(w) : null;
        return new org.bukkit.Location(world, location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }
}
