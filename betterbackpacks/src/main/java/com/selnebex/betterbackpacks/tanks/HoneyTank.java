/*
 * Builds and caches the display items for a honey-filled tank at levels 1 to 6. loadItems reads
 * the title and lore from the items file and makes one head per level. Each head clones the
 * plugin's backpack item, fills {LEVEL} into the lore and writes that level's skin texture into
 * SkullOwner NBT. getDisplay clamps the level into range and reads the cache, falling back to the
 * plugin's empty tank item.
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

import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HoneyTank implements Tank {
	
	private BetterBackpacks plugin;
	
	/**
	 * Skin texture value for the level-1 head; buildHead writes each LEVEL_n constant as the Value
	 * of the textures entry.
	 */
	private final String LEVEL_1 =
			"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTBmNzM3MDAwMjJi" + 
			"OGU4MDQzMTM5ZTFlMzBkZjE4Njk1ZjNkMDNmNjZkZDY2MmU3MGVlZGRjZGU4M2JkN2Y5NSJ9fX0=";
	
	private final String LEVEL_2 =
			"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGJiM2ZhNTE1NTEx" + 
			"YTNiYjhiYmEzOWYzNDIxZmUzM2IwOWFjYzMyMWEzMTAyYjJhM2E0Yjk0MTUwN2E5ZTQ1NCJ9fX0=";
	
	private final String LEVEL_3 =
			"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjQ4ZWVlY2RmYmE3" + 
			"OTVjMzJhZWIwMDFiZmRiMmI3OWRkNDVlNTYxODgzZjAzN2I2MDRlNjVjODU4ZjAyODQ3YSJ9fX0=";
	
	private final String LEVEL_4 =
			"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWU3OGUxM2ZiZmM1" + 
			"ZmUwNTg0MGVkZDc3MGNkOWI3NjQ3Mjc5NzM4ZTJmMWIwM2Q5MDhkN2ZjZDEyNTE4OWE5In19fQ==";
	
	private final String LEVEL_5 =
			"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjk2YmQzZTY3MTdi" + 
			"MTgyMTM5NGI1NDg5ZGViZjNmZjg1MDRmZWQ5ODkwNjgxZDMwNzUwMjJmYjE0ZDkyZjc4NyJ9fX0=";
	
	private final String LEVEL_6 =
			"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2E3MTE0MjcwNmMw" + 
			"ODRmNzBhOTVmYTk5NTU3MTZiYWYyNjgwYWI3Y2ZmMzc3MWM0MjdmNWIxMTZhZGY0M2JmYSJ9fX0=";
	
	private HashMap<Integer,ItemStack> displayItems;
	
	public HoneyTank(final BetterBackpacks plugin) {
		this.plugin = plugin;
		loadItems();
	}
	
	@Override
	public void loadItems() {
		displayItems = new HashMap<>();
		displayItems.clear();
		
		final String title = LocalUtils.colorize(plugin.getFiles().getItems().get().getString("Items.Tank.Filled.Honey"));
		final List<String> lore = LocalUtils.colorize(plugin.getFiles().getItems().get().getStringList("Items.Tank.Filled.Lore"));
		
		displayItems.put(1,buildHead(title,lore,1,LEVEL_1));
		displayItems.put(2,buildHead(title,lore,2,LEVEL_2));
		displayItems.put(3,buildHead(title,lore,3,LEVEL_3));
		displayItems.put(4,buildHead(title,lore,4,LEVEL_4));
		displayItems.put(5,buildHead(title,lore,5,LEVEL_5));
		displayItems.put(6,buildHead(title,lore,6,LEVEL_6));
	}
	
	/**
	 * Clones the backpack item so the shared template is left unchanged, then sets the name and
	 * lore and hides every item flag.
	 */
	public ItemStack buildHead(String name, List<String> lore, int level, String texture) {
		ItemStack clone = plugin.backpackItem.clone();
		ItemMeta meta = clone.getItemMeta();
		meta.setDisplayName(name);
		// Only the level number is substituted; for example, the lore line "Level {LEVEL}" for
		// level 3 becomes "Level 3".
		meta.setLore(lore.stream().map(s -> s.replace("{LEVEL}", String.valueOf(level))).collect(Collectors.toList()));
		meta.addItemFlags(ItemFlag.values());
		clone.setItemMeta(meta);
		final NBTItem nbtItem = new NBTItem(clone);
		NBTCompound skullOwnerCompound = nbtItem.addCompound("SkullOwner");
		// Each head gets a newly generated owner Id, so heads of the same level built on different
		// loads differ in this field.
		LocalUtils.setUUID(skullOwnerCompound, "Id", UUID.randomUUID());
		final NBTListCompound texturesCompound = skullOwnerCompound.addCompound("Properties").getCompoundList("textures").addCompound();
		// Every level shares this signature; only the Value differs between them.
		texturesCompound.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
		texturesCompound.setString("Value", texture);
		// Returns the NBTItem's stack, which carries the NBT written above.
		return nbtItem.getItem();
	}

	@Override
	public ItemStack getDisplay(int level) {
		// Out-of-range levels are clamped, so 9 shows level 6 and 0 or -2 shows level 1. The empty
		// tank is returned only if the clamped key is missing from the map.
		return displayItems.getOrDefault(Math.max(1, Math.min(6, level)),plugin.emptyTank);
	}
	
}
