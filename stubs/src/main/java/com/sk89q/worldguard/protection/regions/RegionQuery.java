// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.regions.RegionQuery): looks up the regions at a location.
package com.sk89q.worldguard.protection.regions;

import java.util.Collections;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;

public class RegionQuery {
    private final RegionContainer container;

    public RegionQuery(RegionContainer container) {
        this.container = container;
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        if (!(location.getExtent() instanceof World world)) {
            return new ApplicableRegionSet(Collections.emptySet());
        }
        RegionManager manager = container.get(world);
        return manager.getApplicableRegions(location.toVector().toBlockPoint());
    }
}
