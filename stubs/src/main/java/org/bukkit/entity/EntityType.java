// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): the kinds of entity the stand-in server has.
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM,
    PLAYER
}
