/*
 * Common supertype of the cuboid and polygonal selections; it declares no methods.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.selection;

public interface ISelection {
}
