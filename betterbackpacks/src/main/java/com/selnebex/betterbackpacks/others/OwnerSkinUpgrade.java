/*
 * Holds one configured head-skin upgrade and renders it as player-head items for each viewer. The
 * constructor normalises the raw settings: it clamps numbers, maps a "none" permission to null,
 * colorises text and fills in the price. It then builds two template heads. The per-player getters
 * clone a template, fill in the display name and lore with {PLAYER}, {RENAME} and placeholder
 * values, and leave the templates untouched. getUpgradeItem also writes an NBT compound that names
 * the upgrade's identifier and type.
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

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class OwnerSkinUpgrade implements UpgradeData {
	private String identifier;
	private String texture;
	private int price, customModelData;
	private String permission, displayName, rename;
	private UpgradeType type;
	private List<String> shopLore, upgradeLore;
	private final boolean strict;
	private final String noPermissionMessage, notEnoughMoneyMessage, cannotApplyPermission;
	
	/**
	 * Templates built once from the texture and custom model data; they are only ever cloned,
	 * never handed out.
	 */
	private ItemStack shopItem, upgradeItem;
	
	public OwnerSkinUpgrade(String identifier, String texture, int price, int customModelData, String permission, String displayName, String rename, UpgradeType type, List<String> shopLore, List<String> upgradeLore, boolean strict, String noPermissionMessage, String notEnoughMoneyMessage, String cannotApplyPermission) {
		super();
		
		this.identifier = identifier;
		this.texture = texture;
		// Negative values are clamped to 0. A price of 0 makes isFree true, and a custom model
		// data of 0 means none is set.
		this.price = Math.max(0, price);
		this.customModelData = Math.max(0, customModelData);
		// Any case of "none" counts as no permission, and a null permission lets everyone through
		// hasPermission(Player).
		this.permission = permission.equalsIgnoreCase("none") ? null : permission;
		this.displayName = LocalUtils.colorize(displayName);
		this.rename = rename;
		this.type = type;
		final String moneyFormat = BetterBackpacks.getInstance().messages.moneyFormat;
		// Each {PRICE} is first replaced by the money format, then any {PRICE} left in the result
		// becomes the number. For example, a format of "${PRICE}" with price 250 yields "$250".
		this.shopLore = shopLore.stream().map(message -> LocalUtils.colorize(message.replace("{PRICE}", moneyFormat).replace("{PRICE}", String.valueOf(this.price)))).collect(Collectors.toList());
		this.upgradeLore = upgradeLore.stream().map(message -> LocalUtils.colorize(message.replace("{PRICE}", moneyFormat).replace("{PRICE}", String.valueOf(this.price)))).collect(Collectors.toList());
		// Strict mode needs a permission, so with no permission isStrict stays false even when the
		// config asks for it.
		this.strict = strict && this.permission != null;
		this.noPermissionMessage = LocalUtils.colorize(noPermissionMessage);
		this.notEnoughMoneyMessage = LocalUtils.colorize(notEnoughMoneyMessage);
		this.cannotApplyPermission = LocalUtils.colorize(cannotApplyPermission);
		
		// Must run last because it reads texture and customModelData, which are set above.
		buildItems();
	}
	
	private void buildItems() {
		// Both templates use the same texture; custom model data is applied only when positive.
		shopItem = ItemUtils.buildHead(texture, AlonsoUtils.UNKNOWN_UUID);
		if(customModelData > 0) {
			final ItemMeta itemMeta = shopItem.getItemMeta();
			itemMeta.setCustomModelData(customModelData);
			shopItem.setItemMeta(itemMeta);
		}
		upgradeItem = ItemUtils.buildHead(texture, AlonsoUtils.UNKNOWN_UUID);
		if(customModelData > 0) {
			final ItemMeta itemMeta = upgradeItem.getItemMeta();
			itemMeta.setCustomModelData(customModelData);
			upgradeItem.setItemMeta(itemMeta);
		}
	}
	
	@Override
	public boolean hasPermission() {
		return permission != null;
	}

	@Override
	public boolean hasPermission(Player player) {
		// No permission configured means every player passes.
		return permission == null ? true : player.hasPermission(permission);
	}

	@Override
	public String getPermission() {
		return permission;
	}

	@Override
	public ItemStack getShopItem(Player player) {
		// The template is cloned so per-player names and lore never leak into the shared item.
		ItemStack clone = shopItem.clone();
		ItemMeta itemMeta = clone.getItemMeta();
		itemMeta.setDisplayName(getDisplayName(player));
		itemMeta.setLore(getShopLore(player));
		clone.setItemMeta(itemMeta);
		return clone;
	}

	@Override
	public ItemStack getUpgradeItem(Player player) {
		ItemStack clone = upgradeItem.clone();
		ItemMeta itemMeta = clone.getItemMeta();
		itemMeta.setDisplayName(getDisplayName(player));
		itemMeta.setLore(getUpgradeLore(player));
		clone.setItemMeta(itemMeta);
		// The upgrade item is wrapped in NBT and gets a compound keyed NbtTag.UPGRADE holding the
		// identifier and the numeric type id. The returned stack is nbt.getItem(), not the clone.
		NBTItem nbt = new NBTItem(clone);
		NBTCompound upgradeCompound = nbt.addCompound(NbtTag.UPGRADE);
		// Stores the value of AlonsoUtils.DEVELOPER_UUID.
		upgradeCompound.setString(NbtTag.UPGRADE_UUID, AlonsoUtils.DEVELOPER_UUID.toString());
		upgradeCompound.setString(NbtTag.UPGRADE_TYPE_IDENTIFIER, identifier);
		upgradeCompound.setInteger(NbtTag.UPGRADE_TYPE, type.getId());
		return nbt.getItem();
	}

	@Override
	public String getNoPermissionMessage() {
		return noPermissionMessage;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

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
	public String getDisplayName(Player player) {
		// {PLAYER} is replaced before placeholders are resolved, which is the reverse of the order
		// in getRename.
		return LocalUtils.setPlaceholders(player, displayName.replace("{PLAYER}", player.getName()));
	}
	
	private List<String> getShopLore(Player player) {
		// With no rename set, a red "Remove this line!" text is inserted in place of {RENAME}.
		final String localRename = rename == null ? "§cRemove this line!" : rename;
		//Plugin with placeholderapi
		if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
			// PlaceholderAPI runs after {RENAME} and {PLAYER} are substituted, so placeholders
			// inside the rename text are resolved too. The else branch performs only those two
			// replacements.
			return shopLore.stream().map(message -> PlaceholderAPI.setPlaceholders(player, message.replace("{RENAME}", localRename).replace("{PLAYER}", player.getName()))).collect(Collectors.toList());
		} else { //Plugin without placeholderapi
			return shopLore.stream().map(message -> message.replace("{RENAME}", localRename).replace("{PLAYER}", player.getName())).collect(Collectors.toList());
		}
	}
	
	private List<String> getUpgradeLore(Player player) {
		final String localRename = rename == null ? "§cRemove this line!" : rename;
		//Plugin with placeholderapi
		if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
			return upgradeLore.stream().map(message -> PlaceholderAPI.setPlaceholders(player, message.replace("{RENAME}", localRename).replace("{PLAYER}", player.getName()))).collect(Collectors.toList());
		} else { //Plugin without placeholderapi
			return upgradeLore.stream().map(message -> message.replace("{RENAME}", localRename).replace("{PLAYER}", player.getName())).collect(Collectors.toList());
		}
	}
	
	public boolean hasRename() {
		return rename != null;
	}

	@Override
	public String getRename(Player player) {
		// Here placeholders are resolved first and {PLAYER} is replaced afterwards.
		return LocalUtils.setPlaceholders(player, rename == null ? "§cRemove this line!" : rename).replace("{PLAYER}", player.getName());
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
