package com.selnebex.betterbackpacks.libraries.worldguardwrapper.region;

/**
 * A WorldGuard region seen through the wrapper.
 */
public interface IWrappedRegion {

  String getId();
}
