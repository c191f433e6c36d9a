// Stand-in for the WorldEdit 6 API (com.sk89q.worldedit.Location): a point in an extent, as a plain value.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;

public class Location {
    private final Extent extent;
    private final Vector position;
    private final float yaw;
    private final float pitch;

    public Location(Extent extent, Vector position) {
        this(extent, position, 0, 0);
    }

    public Location(Extent extent, Vector position, float yaw, float pitch) {
        this.extent = extent;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Extent getExtent() {
        return extent;
    }

    public Vector toVector() {
        return position;
    }

    public double getX() {
        return position.getX();
    }

    public double getY() {
        return position.getY();
    }

    public double getZ() {
        return position.getZ();
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }
}
