/*
 * Cancellable player event for buying an upgrade, holding the UpgradeType and its integer price.
 * Neither value can change after construction, so cancellation is the only outcome a listener
 * controls; the single static HandlerList is what Bukkit looks up through getHandlerList when
 * registering listeners.
 */
package com.selnebex.betterbackpacks.api.events;

import com.selnebex.betterbackpacks.enums.UpgradeType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class BackpackUpgradePurchaseEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList HANDLERS_LIST = new HandlerList();
	private final UpgradeType upgradeType;
	private final int price;
	private boolean cancelled = false;

	public BackpackUpgradePurchaseEvent(Player who, UpgradeType upgradeType, int price) {
		super(who);
		this.upgradeType = upgradeType;
		this.price = price;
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
