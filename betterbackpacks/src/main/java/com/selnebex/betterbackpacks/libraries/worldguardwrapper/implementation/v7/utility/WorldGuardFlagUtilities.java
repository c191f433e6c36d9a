/*
 * Static converters between WorldEdit 7's Vector3 and Bukkit's Vector, copying x, y and z each
 * way; Vector3.at builds the WorldEdit side.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.v7.utility;

import com.sk89q.worldedit.math.Vector3;

import org.bukkit.util.Vector;

/**
 * Converts vectors between WorldEdit 7 and Bukkit.
 */
public class WorldGuardFlagUtilities {

    public static Vector adaptVector(Vector3 vector) {
        return new Vector(vector.getX(), vector.getY(), vector.getZ());
    }

    public static Vector3 adaptVector(Vector vector) {
        return Vector3.at(vector.getX(), vector.getY(), vector.getZ());
    }
}
