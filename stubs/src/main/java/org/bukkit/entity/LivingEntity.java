// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): an entity that lives (players here).
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
