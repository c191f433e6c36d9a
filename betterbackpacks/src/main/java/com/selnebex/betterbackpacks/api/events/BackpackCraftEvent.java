/*
 * Cancellable player event carrying the tier of a backpack being crafted, with the static handler
 * list Bukkit requires shared by every instance.
 */
package com.selnebex.betterbackpacks.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class BackpackCraftEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private int tier;
	private boolean cancelled = false;

	public BackpackCraftEvent(Player who, int tier) {
		super(who);
		this.tier = tier;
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

	public int getTier() {
		return tier;
	}

	/**
	 * Listener-supplied tiers are clamped to 1..6, so setTier(10) stores 6 and setTier(0) stores
	 * 1; the constructor stores its tier unclamped.
	 */
	public void setTier(int tier) {
		this.tier = Math.max(1,Math.min(6, tier));
	}
}
