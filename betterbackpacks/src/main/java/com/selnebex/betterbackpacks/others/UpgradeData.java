/*
 * Contract for an upgrade that players can buy and apply, covering its permission rules, shop and
 * upgrade items, messages, price and type.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.enums.UpgradeType;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface UpgradeData {

	public boolean hasPermission();
	
	public boolean hasPermission(final Player p); //If the upgrade needs no permission or the player has it

	public String getIdentifier();
	
	public String getPermission();

	public ItemStack getShopItem(final Player p);

	public ItemStack getUpgradeItem(final Player p);

	public String getNoPermissionMessage();
	
	public String getNotEnoughMoneyMessage();
	
	public String getCannotApplyPermission();
	
	public int getPrice();
	
	public String getDisplayName(final Player p);
	
	/**
	 * Fallback rename text for implementations that do not override it; TierUpgrade keeps this
	 * default.
	 */
	public default String getRename(final Player p) {
		return "§cYou shouldn't be reading this line.";
	}
	
	public UpgradeType getType();
	
	public boolean isFree();
	
	public boolean isStrict();
	
}
