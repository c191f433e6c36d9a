/*
 * Bukkit event for one tank level change. It carries the player, the old and new level, the tank
 * type, and whether the left tank was used. Every field is fixed at construction except the
 * cancelled flag, which listeners may set. The shared static handler list backs both getHandlers()
 * and getHandlerList(), as Bukkit requires.
 */
package com.selnebex.betterbackpacks.api.events;

import com.selnebex.betterbackpacks.enums.TankType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Cancellable tank event: a level is added (newLevel above oldLevel) or taken out (below). Level 0
 * is the empty tank.
 */
public class BackpackTankUseEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private final int oldLevel, newLevel;
	private final TankType tankType;
	/**
	 * True when the change is to the left tank, false otherwise.
	 */
	private final boolean leftTank;
	/**
	 * Starts false; a listener's setCancelled(true) is the only thing that turns it on, and the
	 * code that fired the event reads it afterwards.
	 */
	private boolean cancelled = false;

	public BackpackTankUseEvent(Player who, int oldLevel, int newLevel, TankType tankType, boolean leftTank) {
		super(who);
		this.oldLevel = oldLevel;
		this.newLevel = newLevel;
		this.tankType = tankType;
		this.leftTank = leftTank;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS_LIST;
	}

	public int getOldLevel() {
		return oldLevel;
	}

	public int getNewLevel() {
		return newLevel;
	}

	public TankType getTankType() {
		return tankType;
	}

	public boolean isLeftTank() {
		return leftTank;
	}

	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
