/*
 * Two-valued state used by status flags, with no neutral third value.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag;

public enum WrappedState {
    ALLOW, DENY
}
