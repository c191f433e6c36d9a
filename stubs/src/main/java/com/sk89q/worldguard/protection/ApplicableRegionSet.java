// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.ApplicableRegionSet): the regions at a point, highest priority first.
package com.sk89q.worldguard.protection;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final Set<ProtectedRegion> regions;

    /**
     * Keeps the given set's order, unlike WorldGuard's own result set, which sorts its regions by
     * priority.
     */
    public ApplicableRegionSet(Set<ProtectedRegion> regions) {
        this.regions = Collections.unmodifiableSet(regions);
    }

    public Set<ProtectedRegion> getRegions() {
        return regions;
    }

    public int size() {
        return regions.size();
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }
}
