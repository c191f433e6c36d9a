/*
 * Builds and caches six player-head display items for a milk-filled tank, one for each fill level
 * from 1 to 6. The constructor runs loadItems, which reads the milk name and the shared lore from
 * the items file and hands each level's texture to buildHead. buildHead writes that texture into
 * the SkullOwner NBT of a cloned backpack item. getDisplay returns a cached head after clamping
 * the level, so the items file and plugin.backpackItem must exist before construction.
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

public class MilkTank implements Tank{
	private BetterBackpacks plugin;
	/**
	 * Texture values for the six fill levels, in order; LEVEL_n is used for level n.
	 */
	private final String LEVEL_1 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTYyYWVhNjVkYTM2MjlkZjYwMzczZjk3NDI5ZWFjZDM2OWViOWVmMjMyYWJmZDY4OTA5YjA1YTRjZDc3ZTAwMSJ9fX0=";
	private final String LEVEL_2 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzQ0ZDgzZDJlNjcyZWU2MTBiMDc0NTljNTM2MTc1ODA2ZDE1NGRiNjk5N2M1MDBmZDY3YTBhZjdkMzdkNGZiMSJ9fX0=";
	private final String LEVEL_3 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2MwZDFjN2MyNzE1MmMxMWY4MjE5YTc3YWQ1ZTBmN2I4NjRiNTc1Nzg4NjdkY2E2MjQyMGVmMDk5OTczNzc1MCJ9fX0=";
	private final String LEVEL_4 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTU5ZDZjNzczOGM1ODM3YmUzMzM1OTBlNjdhNTQ1MTgwY2IxOGU3NWJlOGI3ZjcxZGU0MjFiODhmOWRiM2ZjMyJ9fX0=";
	private final String LEVEL_5 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDVmZjYwZDg2M2QxY2Y3Njc0MmYyNzVlMmFjNTc0OWRkMGE5NzhhMjMxZDNjNTFlODE2MTMyYzc1YWVmNjA4YSJ9fX0=";
	private final String LEVEL_6 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTc1YjU4NmQyOWFhNGY2MzAwNjcwN2ZiZTk0YTMzYzg5YzIyNWY0OWIzYjQ0Y2IxODE3Mzg2NTZjOTQyZTI3NyJ9fX0=";
	
	/**
	 * Filled by loadItems with keys 1 to 6. Callers of getDisplay receive these shared instances,
	 * so changing a returned item changes the cached one.
	 */
	private HashMap<Integer,ItemStack> displayItems;
	
	public MilkTank(BetterBackpacks plugin) {
		this.plugin = plugin;
		loadItems();
	}
	
	/**
	 * Replaces the whole map on each call, so a reload of the items file takes effect here. All
	 * six heads share one name and one lore list and differ only in level and texture.
	 */
	public void loadItems() {
		displayItems = new HashMap<>();
		displayItems.clear();
		String displayName = LocalUtils.colorize(plugin.getFiles().getItems().get().getString("Items.Tank.Filled.Milk"));
		List<String> lore = LocalUtils.colorize(plugin.getFiles().getItems().get().getStringList("Items.Tank.Filled.Lore"));
		displayItems.put(1, buildHead(displayName, lore, 1, LEVEL_1));
		displayItems.put(2, buildHead(displayName, lore, 2, LEVEL_2));
		displayItems.put(3, buildHead(displayName, lore, 3, LEVEL_3));
		displayItems.put(4, buildHead(displayName, lore, 4, LEVEL_4));
		displayItems.put(5, buildHead(displayName, lore, 5, LEVEL_5));
		displayItems.put(6, buildHead(displayName, lore, 6, LEVEL_6));
	}
	
	/**
	 * Clones the backpack item so that the template stays unchanged. Each lore line has {LEVEL}
	 * replaced with the level, so level 5 gives "Level 5". Every item flag is added to hide extra
	 * tooltip lines.
	 */
	public ItemStack buildHead(String displayName, List<String> lore, int level, String texture) {
		ItemStack clone = plugin.backpackItem.clone();
		ItemMeta meta = clone.getItemMeta();
		meta.setDisplayName(displayName);
		meta.setLore(lore.stream().map(lores -> lores.replace("{LEVEL}", String.valueOf(level))).collect(Collectors.toList()));
		meta.addItemFlags(ItemFlag.values());
		clone.setItemMeta(meta);
		// The name and lore are applied before wrapping, so the NBT written below is added to an
		// item that already has its display meta.
		NBTItem nbtItem = new NBTItem(clone);
		NBTCompound skull = nbtItem.addCompound("SkullOwner");
		// A fresh random owner Id is made for every head, even when the same level is rebuilt.
		LocalUtils.setUUID(skull, "Id", UUID.randomUUID());
		// Adds a single textures entry under Properties that holds the signature and this level's
		// texture.
		NBTListCompound texturesCompound = skull.addCompound("Properties").getCompoundList("textures").addCompound();
		texturesCompound.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
		texturesCompound.setString("Value", texture);
		return nbtItem.getItem();
	}

	public ItemStack getDisplay(int i) {
		// The level is clamped to 1..6 before the lookup: -2 becomes 1 and 7 becomes 6, so any int
		// returns one of the stored heads.
		return displayItems.getOrDefault(Math.max(1, Math.min(6, i)), new ItemStack(Material.GLASS));
	}
	
}
