// Stand-in for the WorldEdit API (com.sk89q.worldedit.world.World): a named world.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.extent.Extent;

public interface World extends Extent {
    String getName();
}
