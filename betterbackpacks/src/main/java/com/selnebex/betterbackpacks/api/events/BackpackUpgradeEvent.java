/*
 * Cancellable player event for a backpack upgrade, recording which UpgradeType changes and its
 * tier before and after. All three values are final and stored as given, without the 1..6 clamp
 * the craft event applies in its setter; listeners can only inspect them or cancel, and the static
 * HandlerList backs both handler accessors.
 */
package com.selnebex.betterbackpacks.api.events;

import com.selnebex.betterbackpacks.enums.UpgradeType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class BackpackUpgradeEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private final UpgradeType upgradeType;
	private final int oldTier,newTier;
	private boolean cancelled = false;

	public BackpackUpgradeEvent(Player who, UpgradeType upgradeType, int oldTier, int newTier) {
		super(who);
		this.upgradeType = upgradeType;
		this.oldTier = oldTier;
		this.newTier = newTier;
	}

	public HandlerList getHandlers() {
		return HANDLERS_LIST;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS_LIST;
	}

	public UpgradeType getUpgradeType() {
		return upgradeType;
	}

	public int getOldTier() {
		return oldTier;
	}
	
	public int getNewTier() {
		return newTier;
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
