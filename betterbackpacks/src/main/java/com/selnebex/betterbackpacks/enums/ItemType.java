/*
 * Enumerates three item categories, with no attached data or methods.
 */
package com.selnebex.betterbackpacks.enums;

public enum ItemType {
    BACKPACK,
    UPGRADE,
    SKIN
}
