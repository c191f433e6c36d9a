// Stand-in for the WorldEdit API (com.sk89q.worldedit.extent.Extent): the type a location points into.
package com.sk89q.worldedit.extent;

public interface Extent {
}
