package com.selnebex.betterbackpacks.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Fired after a backpack's contents were saved on close; a close cannot be undone, so it is not
 * cancellable.
 */
public class BackpackCloseEvent extends PlayerEvent {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private final String backpackUUID;

	public BackpackCloseEvent(Player who, String backpackUUID) {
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

	public String getBackpackUUID() {
		return backpackUUID;
	}
}
