/*
 * Answers WorldGuard 7 region questions for a Bukkit location. A lazily created shared instance
 * builds a region query for the location, and both public methods read the set of applicable
 * regions it returns. getRegions reduces each region to its id. queryApplicableFlags merges the
 * flags of all those regions and turns each value into the wrapper's types through the v7 wrapped
 * flag classes.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper;

import com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag.IWrappedFlag;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.v7.flag.AbstractWrappedFlag;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.v7.flag.WrappedPrimitiveFlag;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.v7.flag.WrappedStatusFlag;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.region.IWrappedRegion;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Region and flag queries through the WorldGuard 7 API.
 */
public class WorldGuardWrapper {

    /**
     * Created by the first getInstance() call and reused by every later one.
     */
    private static WorldGuardWrapper instance;

    public static WorldGuardWrapper getInstance() {
        if (instance == null) instance = new WorldGuardWrapper();
        return instance;
    }

    /**
     * The Bukkit location is adapted to WorldEdit's form first, and a fresh query is built on each
     * call rather than kept.
     */
    private ApplicableRegionSet query(Location location) {
        return WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
                .getApplicableRegions(BukkitAdapter.adapt(location));
    }

    public Set<IWrappedRegion> getRegions(Location location) {
        // Each region becomes a lambda implementing IWrappedRegion, whose getId calls the region's
        // own getId. Collected into a set.
        return query(location).getRegions().stream()
                .map(region -> (IWrappedRegion) region::getId).collect(Collectors.toSet());
    }

    /**
     * Every flag set on the regions at the location, with its value in the wrapper's types. Where
     * regions overlap, the region of highest priority decides; unset values are left out.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<IWrappedFlag<?>, Object> queryApplicableFlags(Player player, Location location) {
        // Keeps insertion order. putIfAbsent keeps the first value seen for each flag, so for a
        // flag set on several regions, the region iterated first wins. For example, regions A then
        // B both setting the same flag leave A's value.
        Map<Flag<?>, Object> values = new LinkedHashMap<>();
        for (ProtectedRegion region : query(location)) {
            region.getFlags().forEach(values::putIfAbsent);
        }
        Map<IWrappedFlag<?>, Object> flags = new LinkedHashMap<>();
        values.forEach((flag, value) -> {
            // State flags get the status wrapper and every other flag gets the primitive wrapper.
            // A value whose fromWGValue gives an empty Optional is left out of the result.
            AbstractWrappedFlag wrapped = flag instanceof StateFlag ? new WrappedStatusFlag((StateFlag) flag) : new WrappedPrimitiveFlag(flag);
            wrapped.fromWGValue(value).ifPresent(v -> flags.put(wrapped, v));
        });
        return flags;
    }
}
