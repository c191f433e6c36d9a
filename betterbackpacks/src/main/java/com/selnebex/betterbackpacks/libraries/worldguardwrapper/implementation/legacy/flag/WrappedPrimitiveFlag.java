/*
 * Converts flag values in both directions between WorldGuard's legacy representation and the
 * wrapper's type T, for the flag held by AbstractWrappedFlag. WorldEdit Location and Vector
 * objects are translated through WorldGuardFlagUtilities to their Bukkit counterparts, and Bukkit
 * ones are translated back. Any other value passes through unchanged, and a null value becomes an
 * empty Optional.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.legacy.flag;

import com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.legacy.utility.WorldGuardFlagUtilities;
import com.sk89q.worldedit.Location;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Optional;

public class WrappedPrimitiveFlag<T> extends AbstractWrappedFlag<T> {

    public WrappedPrimitiveFlag(Flag<T> flag) {
        super(flag);
    }

    @Override
    public Optional<T> fromWGValue(Object value) {
        if (value instanceof Location) {
            // The cast to T is unchecked, so T is expected to match the Bukkit type that
            // adaptLocation returns.
            return Optional.of((T) WorldGuardFlagUtilities.adaptLocation((Location) value));
        }
        else if (value instanceof Vector) {
            return Optional.of((T) WorldGuardFlagUtilities.adaptVector((Vector) value));
        }
        else return Optional.ofNullable((T) value);
    }

    @Override
    public Optional<Object> fromWrapperValue(T value) {
        // The Bukkit types are fully qualified because the imports bind Location and Vector to the
        // WorldEdit classes.
        if (value instanceof org.bukkit.Location) {
            return Optional.of(WorldGuardFlagUtilities.adaptLocation((org.bukkit.Location) value));
        }
        else if (value instanceof org.bukkit.util.Vector) {
            return Optional.of(WorldGuardFlagUtilities.adaptVector((org.bukkit.util.Vector) value));
        }
        else return Optional.ofNullable(value);
    }

}
