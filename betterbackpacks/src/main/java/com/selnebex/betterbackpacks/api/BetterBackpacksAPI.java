/*
 * Static entry points that let other plugins build backpack and skin items, open the plugin's
 * menus and classify item stacks, each delegating to the shared BetterBackpacks instance from
 * getInstance(). Every backpack factory clamps the requested tier into 1..6 before delegating, and
 * the overloads chain downward: a null skin falls back to the unique-name overload, and a null
 * unique name falls back to the plain tier overload. Overloads taking customModelData stamp it
 * onto the returned item's meta afterwards, but only when the item exists, the server supports
 * custom model data and the value is not negative.
 */
package com.selnebex.betterbackpacks.api;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.enums.ItemType;
import com.selnebex.betterbackpacks.utils.AlonsoUtils;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BetterBackpacksAPI {
	/**
	 * The clamp maps out-of-range tiers to the nearest bound, so 0 or -3 gives tier 1 and 9 gives
	 * tier 6; the item is whatever the instance's result yields through getItem().
	 */
	public static ItemStack createBackpack(int tier) {
		return BetterBackpacks.getInstance().createBackpack(Math.max(1,Math.min(tier,6))).getItem();
	}
	
	public static ItemStack createBackpack(int tier, int customModelData) {
		ItemStack backpack = BetterBackpacks.getInstance().createBackpack(Math.max(1,Math.min(tier,6))).getItem();
		// A negative customModelData acts as "none" and leaves the meta untouched; the meta is
		// taken out, changed and written back because edits to an ItemMeta only reach the stack
		// through setItemMeta.
		if(backpack != null && AlonsoUtils.PluginUtils.hasCustomModelSupport() && customModelData >= 0) {
			ItemMeta itemMeta = backpack.getItemMeta();
			itemMeta.setCustomModelData(customModelData);
			backpack.setItemMeta(itemMeta);
		}
		return backpack;
	}
	
	public static ItemStack createBackpack(String uniqueBackpack, int tier) {
		// Null here routes to the tier-only overload instead of passing a null name to the
		// instance.
		if(uniqueBackpack == null) {
			return createBackpack(tier);
		}
		return BetterBackpacks.getInstance().createBackpack(Math.max(1,Math.min(tier,6)),uniqueBackpack).getItem();
	}
	
	public static ItemStack createBackpack(String uniqueBackpack, int tier, int customModelData) {
		if(uniqueBackpack == null) {
			return createBackpack(tier, customModelData);
		}
		ItemStack backpack = BetterBackpacks.getInstance().createBackpack(Math.max(1,Math.min(tier,6)),uniqueBackpack).getItem();
		if(backpack != null && AlonsoUtils.PluginUtils.hasCustomModelSupport() && customModelData >= 0) {
			ItemMeta itemMeta = backpack.getItemMeta();
			itemMeta.setCustomModelData(customModelData);
			backpack.setItemMeta(itemMeta);
		}
		return backpack;
	}

	public static ItemStack createBackpack(@Nonnull String uniqueBackpack, int tier, String skin) {
		// Although uniqueBackpack is marked non-null, a null skin hands it on to the overload that
		// itself checks it for null.
		if(skin == null) {
			return createBackpack(uniqueBackpack, tier);
		}
		return BetterBackpacks.getInstance().createBackpack(Math.max(1,Math.min(tier,6)),uniqueBackpack,skin).getItem();
	}
	
	public static ItemStack createBackpack(@Nonnull String uniqueBackpack, int tier, String skin, int customModelData) {
		if(skin == null) {
			return createBackpack(uniqueBackpack, tier, customModelData);
		}
		ItemStack backpack = BetterBackpacks.getInstance().createBackpack(Math.max(1,Math.min(tier,6)),uniqueBackpack,skin).getItem();
		
		if(backpack != null && AlonsoUtils.PluginUtils.hasCustomModelSupport() && customModelData >= 0) {
			ItemMeta itemMeta = backpack.getItemMeta();
			itemMeta.setCustomModelData(customModelData);
			backpack.setItemMeta(itemMeta);
		}
		return backpack;
	}
	
	public static boolean openUniqueBackpacksGUI(Player player) {
		return BetterBackpacks.getInstance().openUniqueBackpacksGUI(player);
	}
	
	public static boolean openUpgradesShop(Player player) {
		// Success means only that the instance returned a non-null value for the shop, while the
		// unique backpacks menu reports its own boolean directly.
		return BetterBackpacks.getInstance().openUpgradesShop(player) != null;
	}
	
	public static boolean openSkinsShop(Player player) {
		return BetterBackpacks.getInstance().openSkinsShop(player) != null;
	}
	
	public static boolean isBackpackItem(ItemStack itemStack) {
		// Only this check screens out a null stack before delegating; the other classifiers pass
		// their argument straight to the instance.
		if(itemStack == null) return false;
		return BetterBackpacks.getInstance().isBackpackItem(itemStack);
	}
	
	public boolean isPremium() {
		return true;
	}
	
	/**
	 * The createSkinItem overloads forward every argument unchanged, with no clamping or fallback
	 * in this class.
	 */
	public static ItemStack createSkinItem(@Nonnull String identifier, @Nullable List<String> lores, @Nonnull String base64TextureURL, @Nullable String itemMetaJSON) {
		return BetterBackpacks.getInstance().createSkinItem(identifier,lores,base64TextureURL,itemMetaJSON);
	}
	
	public static ItemStack createSkinItem(@Nonnull String identifier, @Nullable List<String> lores, @Nonnull String base64TextureURL, @Nullable String itemMetaJSON, int customModel) {
		return BetterBackpacks.getInstance().createSkinItem(identifier,lores,base64TextureURL,itemMetaJSON,customModel);
	}
	
	public static ItemStack createSkinItem(@Nonnull String identifier, @Nullable List<String> lores, @Nonnull String base64TextureURL, @Nullable String itemMetaJSON, boolean overwrite, @Nonnull String price, @Nonnull String upgrade) {
		return BetterBackpacks.getInstance().createSkinItem(identifier,lores,base64TextureURL,itemMetaJSON,overwrite,price,upgrade);
	}

	public static ItemStack createSkinItem(@Nonnull String identifier, @Nullable List<String> lores, @Nonnull String base64TextureURL, @Nullable String itemMetaJSON, boolean overwrite, @Nonnull String price, @Nonnull String upgrade, int customModel) {
		return BetterBackpacks.getInstance().createSkinItem(identifier,lores,base64TextureURL,itemMetaJSON,overwrite,price,upgrade,customModel);
	}
	
	public static boolean isSkinItem(ItemStack itemStack) {
		return BetterBackpacks.getInstance().isSkinItem(itemStack);
	}
	
	public static boolean isPluginItem(ItemStack itemStack) {
		return BetterBackpacks.getInstance().isPluginItem(itemStack);
	}
	
	@Nullable
	public static ItemType getPluginItemType(ItemStack itemStack) {
		return BetterBackpacks.getInstance().getPluginItemType(itemStack);
	}
	
}
