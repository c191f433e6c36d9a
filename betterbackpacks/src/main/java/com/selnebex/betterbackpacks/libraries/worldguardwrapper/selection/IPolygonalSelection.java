/*
 * A selection made of a set of outline points spanning a vertical range between a minimum and a
 * maximum Y.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.selection;

import java.util.Set;

import org.bukkit.Location;

public interface IPolygonalSelection extends ISelection {

  Set<Location> getPoints();

  int getMinimumY();
  int getMaximumY();
}
