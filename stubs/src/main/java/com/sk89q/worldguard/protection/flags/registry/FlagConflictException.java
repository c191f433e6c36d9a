// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.registry.FlagConflictException): a flag name already taken.
package com.sk89q.worldguard.protection.flags.registry;

public class FlagConflictException extends RuntimeException {
    public FlagConflictException(String message) {
        super(message);
    }
}
