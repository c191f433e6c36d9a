/*
 * Bukkit event that carries the player and the uuid string of the backpack being opened. A
 * listener may call setCancelled(true), and the code that fires the event reads isCancelled()
 * after dispatch. getHandlers() and the static getHandlerList() return the same shared list, which
 * Bukkit needs from every event class.
 */
package com.selnebex.betterbackpacks.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Cancellable open event carrying the uuid of the backpack being opened.
 */
public class BackpackOpenEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private final String backpackUUID;
	/**
	 * Starts false, so the open goes ahead unless some listener cancels it.
	 */
	private boolean cancelled = false;

	public BackpackOpenEvent(Player who, String backpackUUID) {
		super(who);
		this.backpackUUID = backpackUUID;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS_LIST;
	}

	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getBackpackUUID() {
		return backpackUUID;
	}
}
