// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.managers.RegionManager): the regions of one world, by id.
package com.sk89q.worldguard.protection.managers;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId().toLowerCase(Locale.ROOT), region);
    }

    public ProtectedRegion getRegion(String id) {
        return id == null ? null : regions.get(id.toLowerCase(Locale.ROOT));
    }

    public Map<String, ProtectedRegion> getRegions() {
        return Collections.unmodifiableMap(regions);
    }

    /**
     * Only regions containing the point are returned; WorldGuard's manager also passes its
     * __global__ region to the result as a fallback, and this stub does not.
     */
    public ApplicableRegionSet getApplicableRegions(BlockVector3 position) {
        Set<ProtectedRegion> found = new LinkedHashSet<>();
        regions.values().stream()
                .filter(region -> region.contains(position))
                .sorted(Comparator.comparingInt(ProtectedRegion::getPriority).reversed()
                        .thenComparing(ProtectedRegion::getId))
                .forEach(found::add);
        return new ApplicableRegionSet(found);
    }
}
