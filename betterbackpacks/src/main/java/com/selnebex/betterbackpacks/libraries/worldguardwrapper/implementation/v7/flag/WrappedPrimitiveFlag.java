/*
 * Converts WorldGuard flag values to and from the wrapper's types. WorldEdit locations and Vector3
 * values become Bukkit locations and vectors, and the reverse on the way back. Any other value
 * passes through unchanged, and null in either direction yields an empty Optional.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.v7.flag;

import com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.v7.utility.WorldGuardFlagUtilities;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.Vector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Optional;

import org.bukkit.util.Vector;

public class WrappedPrimitiveFlag<T> extends AbstractWrappedFlag<T> {

  public WrappedPrimitiveFlag(Flag<T> flag) {
    super(flag);
  }

  @Override
  public Optional<T> fromWGValue(Object obj) {
    if (obj instanceof Location) {
      return Optional.of((T) BukkitAdapter.adapt((Location) obj));
    }
    if (obj instanceof Vector3) {
      return Optional.of((T) WorldGuardFlagUtilities.adaptVector((Vector3)obj));
    }
    // The cast is unchecked, so the value is returned as it is whatever its runtime type.
    return Optional.ofNullable((T) obj);
  }

  @Override
  public Optional<Object> fromWrapperValue(T t) {
    if (t instanceof org.bukkit.Location) {
      return Optional.of(BukkitAdapter.adapt((org.bukkit.Location)t));
    }
    if (t instanceof Vector) {
      return Optional.of(WorldGuardFlagUtilities.adaptVector((Vector)t));
    }
    return Optional.ofNullable(t);
  }
}
