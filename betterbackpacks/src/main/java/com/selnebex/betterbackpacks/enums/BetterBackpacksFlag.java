/*
 * Holds one string constant naming a flag; the class has no state or behaviour.
 */
package com.selnebex.betterbackpacks.enums;

public class BetterBackpacksFlag {

    public static final String
            CAN_USE_BACKPACK = "betterbackpacks-can-use-backpack";

}
