/*
 * Holds one configured upgrade and builds its two head items once. The constructor normalizes the
 * raw config values by clamping numbers, mapping "none" to no permission, colorizing text and
 * filling in the price. It then calls buildItems, which needs every field already set. Only the
 * upgrade item gets an NBT compound naming the upgrade. Only hasPermission(Player) uses its Player
 * argument; the other getters return the stored values.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.enums.UpgradeType;
import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.ItemUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TierUpgrade implements UpgradeData {
	
	private String identifier, texture, permission, displayName;
	private int price, customModelData;
	private UpgradeType type;
	private List<String> shopLore, upgradeLore;
	private final boolean strict;
	private final String noPermissionMessage, notEnoughMoneyMessage, cannotApplyPermission;
	private ItemStack shopItem, upgradeItem;
	
	public TierUpgrade(final String identifier, String texture, final int price, final int customModelData, final String permission, final String displayName, final UpgradeType type,
			final List<String> shopLore, final List<String> upgradeLore, final boolean strict, final String noPermissionMessage, final String notEnoughMoneyMessage, final String cannotApplyPermission) {
		this.identifier = identifier;
		this.texture = texture;
		// Negative prices become 0, so isFree() is true for them; for example, -5 is stored as 0.
		this.price = Math.max(0, price);
		this.customModelData = Math.max(0, customModelData);
		// A permission of "none" in any letter case is stored as null, and hasPermission treats
		// null as no requirement.
		this.permission = permission.equalsIgnoreCase("none") ? null : permission;
		this.displayName = LocalUtils.colorize(displayName);
		this.type = type;
		final String moneyFormat = BetterBackpacks.getInstance().messages.moneyFormat;
		// Each {PRICE} is first replaced by the money format, then any {PRICE} that format brings
		// in gets the number. For example, the format "{PRICE} coins" with price 250 turns "Cost:
		// {PRICE}" into "Cost: 250 coins". This uses the clamped this.price, so price must be
		// assigned above.
		this.shopLore = shopLore.stream().map(s -> LocalUtils.colorize(s.replace("{PRICE}", moneyFormat).replace("{PRICE}", String.valueOf(this.price)))).collect(Collectors.toList());
		this.upgradeLore = upgradeLore.stream().map(s -> LocalUtils.colorize(s.replace("{PRICE}", moneyFormat).replace("{PRICE}", String.valueOf(this.price)))).collect(Collectors.toList());
		// Strict mode holds only when a permission is set; with no permission it is forced off.
		this.strict = strict && (this.permission != null);
		this.noPermissionMessage = LocalUtils.colorize(noPermissionMessage);
		this.notEnoughMoneyMessage = LocalUtils.colorize(notEnoughMoneyMessage);
		this.cannotApplyPermission = LocalUtils.colorize(cannotApplyPermission);
		buildItems();
	}

	private void buildItems() {
		shopItem = ItemUtils.buildHead(displayName, shopLore, texture, AlonsoUtils.UNKNOWN_UUID);
		// Custom model data is applied only when positive, so 0 or a clamped negative keeps the
		// head's default model.
		if (customModelData > 0) {
			ItemMeta meta = shopItem.getItemMeta();
			meta.setCustomModelData(customModelData);
			shopItem.setItemMeta(meta);
		}
		upgradeItem = ItemUtils.buildHead(displayName, upgradeLore, texture, AlonsoUtils.UNKNOWN_UUID);
		if (customModelData > 0) {
			ItemMeta meta = upgradeItem.getItemMeta();
			meta.setCustomModelData(customModelData);
			upgradeItem.setItemMeta(meta);
		}
		// Tags only the upgrade item with a "betterbackpacks-upgrade" compound holding a fixed
		// UUID, the identifier and the numeric type id, so the item records which upgrade it
		// stands for.
		final NBTItem nbtItem = new NBTItem(upgradeItem);
		NBTCompound compound = nbtItem.addCompound("betterbackpacks-upgrade");
		compound.setString("betterbackpacks-upgrade-uuid",AlonsoUtils.DEVELOPER_UUID.toString());
		compound.setString("betterbackpacks-upgrade-type-identifier", identifier);
		compound.setInteger("betterbackpacks-upgrade-type", type.getId());
		// Reassigned because the NBT is written to the NBTItem's stack, which getItem returns.
		upgradeItem = nbtItem.getItem();
	}

	@Override
	public boolean hasPermission() {
		return permission != null;
	}

	@Override
	public boolean hasPermission(Player p) {
		return permission == null || p.hasPermission(permission);
	}

	@Override
	public String getPermission() {
		return permission;
	}

	/**
	 * Each call returns the same stack built in the constructor; the player is not used.
	 */
	@Override
	public ItemStack getShopItem(Player p) {
		return shopItem;
	}

	@Override
	public ItemStack getUpgradeItem(Player p) {
		return upgradeItem;
	}

	@Override
	public String getNoPermissionMessage() {
		return noPermissionMessage;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}
	
	/**
	 * Gets the texture
	 * 
	 * @return texture string
	 */
	public String getTexture() {
		return texture;
	}

	@Override
	public String getNotEnoughMoneyMessage() {
		return notEnoughMoneyMessage;
	}

	@Override
	public String getCannotApplyPermission() {
		return cannotApplyPermission;
	}

	@Override
	public int getPrice() {
		return price;
	}

	@Override
	public String getDisplayName(Player p) {
		return displayName;
	}

	@Override
	public UpgradeType getType() {
		return type;
	}

	@Override
	public boolean isFree() {
		return price == 0;
	}

	@Override
	public boolean isStrict() {
		return strict;
	}
	
}
