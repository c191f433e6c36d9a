/*
 * Cancellable player event describing a skin about to be applied, holding the new texture and
 * display name in mutable fields so listeners can replace them as well as cancel. Both handler
 * accessors return the one static HandlerList, as Bukkit's event system requires.
 */
package com.selnebex.betterbackpacks.api.events;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class BackpackSkinApplyEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private String newTexture,newDisplayName;
	private boolean cancelled = false;

	public BackpackSkinApplyEvent(Player who, String newTexture, String newDisplayName) {
		super(who);
		this.newTexture = newTexture;
		this.newDisplayName = newDisplayName;
	}

	public HandlerList getHandlers() {
		return HANDLERS_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS_LIST;
	}
	
	public void setNewTexture(String newTexture) {
		this.newTexture = newTexture;
	}
	
	public String getNewTexture() {
		return this.newTexture;
	}
	
	@Nullable
	public String getNewDisplayName() {
		return this.newDisplayName;
	}
	
	public void setNewDisplayName(String newDisplayName) {
		this.newDisplayName = newDisplayName;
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
