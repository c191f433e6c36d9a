/*
 * Adapts a WorldGuard state flag to WrappedState values, treating ALLOW as the only allowing value
 * in each direction. Null maps to an empty Optional in both conversions.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.legacy.flag;

import com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag.IWrappedStatusFlag;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag.WrappedState;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.Optional;

public class WrappedStatusFlag extends AbstractWrappedFlag<WrappedState> implements IWrappedStatusFlag {

    public WrappedStatusFlag(Flag<StateFlag.State> flag) {
        super(flag);
    }

    @Override
    public Optional<WrappedState> fromWGValue(Object value) {
        // Identity comparison works for enum constants; any non-null value other than ALLOW
        // becomes DENY.
        return Optional.ofNullable(value)
            .map(x -> x == StateFlag.State.ALLOW ? WrappedState.ALLOW : WrappedState.DENY);
    }

    @Override
    public Optional<Object> fromWrapperValue(WrappedState value) {
        // This mirrors the forward mapping, so ALLOW and DENY come back unchanged after a round
        // trip.
        return Optional.ofNullable(value)
            .map(x -> x == WrappedState.ALLOW ? StateFlag.State.ALLOW : StateFlag.State.DENY);
    }

}
