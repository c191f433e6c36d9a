/*
 * Translates between WorldGuard's StateFlag.State and the wrapper's WrappedState in both
 * directions, with null mapping to an empty Optional.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.implementation.v7.flag;

import com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag.IWrappedStatusFlag;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag.WrappedState;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.Optional;

/**
 * Represents a flag which is wrapping a StateFlag value with the nicer allow/deny enum used by the API
 * wrapped WorldGuard.
 */
public class WrappedStatusFlag extends AbstractWrappedFlag<WrappedState> implements
    IWrappedStatusFlag {

  public WrappedStatusFlag(Flag<StateFlag.State> flag) {
    super(flag);
  }

  @Override
  public Optional<WrappedState> fromWGValue(Object object) {
    // Only ALLOW maps to ALLOW; any other non-null value, even one that is not a State, becomes
    // DENY.
    return Optional.ofNullable(object)
        .map(flagValue -> flagValue == StateFlag.State.ALLOW ? WrappedState.ALLOW : WrappedState.DENY);
  }

  @Override
  public Optional<Object> fromWrapperValue(WrappedState wrappedState) {
    // This mirrors the read side: ALLOW stays ALLOW and every other state is written as DENY.
    return Optional.ofNullable(wrappedState)
        .map(state -> state == WrappedState.ALLOW ? StateFlag.State.ALLOW : StateFlag.State.DENY);
  }
}
