/*
 * Base class holding a WorldGuard Flag handle for the v7 wrapper. getName reads the handle
 * directly. getDefaultValue passes the handle's default through the subclass's fromWGValue, so
 * subclasses only supply the two conversions between WorldGuard and wrapper values.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.v7.flag;

import com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag.IWrappedFlag;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Optional;

/**
 * A WorldGuard flag seen through the wrapper: values are converted between WorldGuard's types and
 * the wrapper's.
 */
public abstract class AbstractWrappedFlag<T> implements IWrappedFlag<T> {

    private final Flag<?> handle;

    public AbstractWrappedFlag(Flag<?> handle) {
        this.handle = handle;
    }

    @Override
    public String getName() {
        return handle.getName();
    }

    @Override
    public Optional<T> getDefaultValue() {
        return fromWGValue(handle.getDefault());
    }

    public abstract Optional<T> fromWGValue(Object value);

    public abstract Optional<Object> fromWrapperValue(T value);
}
