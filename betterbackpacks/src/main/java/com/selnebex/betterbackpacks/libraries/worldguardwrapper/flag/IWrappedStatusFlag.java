/*
 * Narrows the generic flag contract to flags whose values are WrappedState constants.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag;

public interface IWrappedStatusFlag extends IWrappedFlag<WrappedState> {
}
