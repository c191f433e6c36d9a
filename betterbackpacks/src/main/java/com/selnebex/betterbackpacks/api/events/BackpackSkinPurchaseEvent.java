/*
 * Cancellable player event for buying a skin, carrying the skin identifier and an integer price.
 * Both values are final, so a listener can only read them or cancel the purchase; the static
 * HandlerList is shared by all instances as Bukkit requires.
 */
package com.selnebex.betterbackpacks.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class BackpackSkinPurchaseEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private final String identifier;
	private final int price;
	private boolean cancelled = false;

	public BackpackSkinPurchaseEvent(Player who, String identifier, int price) {
		super(who);
		this.identifier = identifier;
		this.price = price;
	}

	public HandlerList getHandlers() {
		return HANDLERS_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS_LIST;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getPrice() {
		return price;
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
