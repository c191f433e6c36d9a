// Stand-in for the WorldEdit 7 API (com.sk89q.worldedit.util.Location): a point in an extent, with yaw and pitch.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.Vector3;

/**
 * Has no equals or hashCode here, so locations compare by identity, unlike WorldEdit's, which
 * compares extent, position, yaw and pitch.
 */
public class Location {
    private final Extent extent;
    private final Vector3 position;
    private final float yaw;
    private final float pitch;

    public Location(Extent extent, Vector3 position) {
        this(extent, position, 0, 0);
    }

    public Location(Extent extent, Vector3 position, float yaw, float pitch) {
        this.extent = extent;
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public Extent getExtent() {
        return extent;
    }

    public Vector3 toVector() {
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
