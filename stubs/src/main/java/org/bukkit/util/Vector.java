// Stand-in for the Bukkit API (org.bukkit.util.Vector): a mutable 3D vector.
package org.bukkit.util;

/**
 * Bukkit's Vector compares coordinates in equals; this stub compares by identity.
 */
public class Vector {
    private double x;
    private double y;
    private double z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
