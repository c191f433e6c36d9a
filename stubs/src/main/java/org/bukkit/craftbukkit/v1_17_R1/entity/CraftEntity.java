// Stand-in for the server's entities (CraftBukkit's CraftEntity): an id, a uuid and a location in a world.
package org.bukkit.craftbukkit.v1_17_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.entity.Entity;

public abstract class CraftEntity implements Entity {
    protected final CraftServer server;
    private final int id;
    private final UUID uuid;
    private Location location;

    protected CraftEntity(CraftServer server, UUID uuid, Location location) {
        this.server = server;
        this.id = server.nextEntityId();
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds in this stub; a real server returns false for an entity that has
        // passengers or has been removed.
        this.location = location.clone();
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        if (!(getWorld() instanceof CraftWorld)) {
            return nearby;
        }
        for (Entity entity : ((CraftWorld) getWorld()).getEntities()) {
            Location at = entity.getLocation();
            if (entity != this && Math.abs(at.getX() - location.getX()) <= x
                    && Math.abs(at.getY() - location.getY()) <= y && Math.abs(at.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        return isOp();
    }

    @Override
    public boolean isOp() {
        return false;
    }
}
