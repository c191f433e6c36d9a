/*
 * A selection bounded by two corner locations, minimum and maximum.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.selection;

import org.bukkit.Location;

public interface ICuboidSelection extends ISelection {

  Location getMinimumPoint();
  Location getMaximumPoint();
}
