/*
 * Registers one state flag, defaulting to true, with WorldGuard. It uses WorldGuard.getInstance()
 * when the registry there has register(Flag), and WorldGuardPlugin.inst() otherwise. Any
 * registration failure is logged with a stack trace and sets backpacks.worldGuardSupport to false.
 * On success, that field is left unchanged.
 */
package com.selnebex.betterbackpacks.utils;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;

public class WorldGuardUtils {
    /**
     * Registers this plugin's WorldGuard flag, using the API of the detected WorldGuard version.
     * 
     * @param backpacks
     */
    public static void registerFlags(BetterBackpacks backpacks) {
        boolean v7 = false;
        try {
            // Any Throwable leaves v7 false. That includes a failed getInstance or
            // getFlagRegistry, a missing method, or a missing class.
            WorldGuard.getInstance().getFlagRegistry().getClass().getMethod("register",Flag.class);
            LocalUtils.logp("WorldGuard v7.x or newer detected. Using new methods..");
            v7 = true;
        } catch (Throwable e) {
            LocalUtils.logp("WorldGuard v6.x detected. Using old methods..");
        }

        try {
            if(v7) {
                WorldGuard.getInstance().getFlagRegistry().register(new StateFlag("betterbackpacks-can-use-backpack", true));
            }else {
                WorldGuardPlugin.inst().getFlagRegistry().register(new StateFlag("betterbackpacks-can-use-backpack", true));
            }
            LocalUtils.logp("[WorldGuard] Successfully registered 'betterbackpacks-can-use-backpack' flag!");
        } catch (Throwable e) {
            LocalUtils.logp("[WorldGuard] Error registering 'betterbackpacks-can-use-backpack' flag!");
            LocalUtils.logp("[WorldGuard] WorldGuard support will be disabled! Send the following error to the developer.");
            e.printStackTrace();
            LocalUtils.logp("[WorldGuard] Plugin should still work fine. Only WorldGuard support will be disabled!");
            // This only ever clears support. Setting it to true happens elsewhere.
            backpacks.worldGuardSupport = false;
        }
    }
}
