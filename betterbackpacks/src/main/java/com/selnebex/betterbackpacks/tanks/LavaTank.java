/*
 * Builds and caches six player-head display items for a lava-filled tank, one for each fill level
 * from 1 to 6. The constructor calls loadItems, which reads the display name and lore from the
 * plugin's items file and passes each level's texture value to buildHead. buildHead clones the
 * plugin's backpack item and writes that texture into its SkullOwner NBT. getDisplay then serves
 * the cached heads, clamping any requested level into 1..6, so the items file and
 * plugin.backpackItem must both be ready before a LavaTank is constructed.
 */
package com.selnebex.betterbackpacks.tanks;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.others.Tank;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;
import de.tr7zw.nbtapi.NBTListCompound;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class LavaTank implements Tank {
	private BetterBackpacks plugin;
	/**
	 * Texture values written into the head's textures entry, one for each fill level; LEVEL_n is
	 * passed to buildHead for level n.
	 */
	private final String LEVEL_1 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTI1NmIyOGUyZmU3NmE0M2VjYWZlMDgxNjdmZWUyMDAwYWExNTM5ZDQ5ZDRkMzAyNjgyNTE2NzIxNGQ2MDk3NSJ9fX0=";
	private final String LEVEL_2 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTg4YWVhNDEzZDdiNzMxMGZlODBiODYyZjNlZmQ2Y2YxNzAxZjg5YWYxYmE2N2M2NzY3ODhiYjhjYWMyNjI2NCJ9fX0=";
	private final String LEVEL_3 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGEyNDU3NTI1Mjk1NDYzNTE5NjYyNTk1ODQ2MzQ4NmZlYWMwOTVhNDNhNTJjZDhkMGM4MjM1MmE3NTQ4YzlhNiJ9fX0=";
	private final String LEVEL_4 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTgwZWU2Yzc5MjYzNzA4ODNhNmUwYmQ0ZjY4ZDU5ZGM0M2NiYWJlMjczZGU1YmVlMTBkZGNhMjFhNzI4OWY5MSJ9fX0=";
	private final String LEVEL_5 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmZmYWYzZGM1ZmJjMjRkZjA1N2M5ZTZlODZlZGI5NDE5OGZhYTRiN2E1OTVlMWQ4MTlmNjBjODgxNDA5NDZhOCJ9fX0=";
	private final String LEVEL_6 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTNlOTY4NTE1ODllMWZhODU0ZjA0ODRjMzBkNjM0ZmE0Njc0MDk2NmE2NmMwOTllMWM2NDIxOWMxMWNiYTdhNSJ9fX0=";
	
	/**
	 * Maps each level from 1 to 6 to a prebuilt head. The map is replaced on every loadItems call,
	 * and getDisplay returns these stored instances rather than copies.
	 */
	private HashMap<Integer,ItemStack> displayItems;
	
	public LavaTank(BetterBackpacks plugin) {
		this.plugin = plugin;
		loadItems();
	}

	/**
	 * Rebuilds the whole cache from the current items file, so calling it again picks up an edited
	 * name or lore. The name key is specific to lava, while the lore list is shared with the other
	 * filled tanks.
	 */
	public void loadItems() {
		displayItems = new HashMap<>();
		displayItems.clear();
		
		String displayName = LocalUtils.colorize(plugin.getFiles().getItems().get().getString("Items.Tank.Filled.Lava"));
		List<String> lore = LocalUtils.colorize(plugin.getFiles().getItems().get().getStringList("Items.Tank.Filled.Lore"));
		displayItems.put(1, buildHead(displayName, lore, 1, LEVEL_1));
		displayItems.put(2, buildHead(displayName, lore, 2, LEVEL_2));
		displayItems.put(3, buildHead(displayName, lore, 3, LEVEL_3));
		displayItems.put(4, buildHead(displayName, lore, 4, LEVEL_4));
		displayItems.put(5, buildHead(displayName, lore, 5, LEVEL_5));
		displayItems.put(6, buildHead(displayName, lore, 6, LEVEL_6));
	}
	
	/**
	 * Works on a clone of the backpack item, so the shared template is never altered. Each lore
	 * line has {LEVEL} replaced, so level 3 turns "Level {LEVEL}" into "Level 3". Adding every
	 * ItemFlag hides the item's extra tooltip details.
	 */
	public ItemStack buildHead(String displayName, List<String> lore, int level, String texture) {
		ItemStack clone = plugin.backpackItem.clone();
		ItemMeta meta = clone.getItemMeta();
		meta.setDisplayName(displayName);
		meta.setLore(lore.stream().map(lores -> lores.replace("{LEVEL}", String.valueOf(level))).collect(Collectors.toList()));
		meta.addItemFlags(ItemFlag.values());
		clone.setItemMeta(meta);
		// The meta is set before the item is wrapped, so the NBT edits below start from an item
		// that already carries the name and lore.
		NBTItem nbtItem = new NBTItem(clone);
		NBTCompound skull = nbtItem.addCompound("SkullOwner");
		// A new random owner Id is drawn on every build, so heads made by separate loads do not
		// share an Id.
		LocalUtils.setUUID(skull, "Id", UUID.randomUUID());
		// Creates Properties with a textures list and appends one entry, which holds the signature
		// and this level's texture value.
		NBTListCompound texturesCompound = skull.addCompound("Properties").getCompoundList("textures").addCompound();
		texturesCompound.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
		texturesCompound.setString("Value", texture);
		return nbtItem.getItem();
	}

	public ItemStack getDisplay(int i) {
		// Clamps before the lookup: 0 or a negative level gives 1, and 9 gives min(6, 9) = 6, so
		// every int maps to one of the six stored heads.
		return displayItems.getOrDefault(Math.max(1, Math.min(6, i)), new ItemStack(Material.GLASS));
	}



}
