/*
 * Builds and caches six head items that show how full a water tank is, one for each fill level
 * from 1 to 6, and returns the cached item for a requested level. Construction runs loadItems,
 * which calls buildHead once per level with the configured name, the shared lore and that level's
 * texture string. Each call to loadItems replaces the whole cache, so calling it again picks up
 * edited config text.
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

public class WaterTank implements Tank {
	private BetterBackpacks plugin;
	/**
	 * Maps a fill level to its prepared head item. The keys are exactly 1 to 6 once loadItems has
	 * run.
	 */
	private HashMap<Integer,ItemStack> displayItems;
	
	//Head textures per fill level
	private final String LEVEL_1 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzZlYmQ5ZDU5Mjg3ZjgwYTE0ZTFhZjJhZDNkNTNiODkzN2VjOTAyZWZiYWM4YWRkMzBkZjZlYjRlMzMwYzE0NyJ9fX0=";
    private final String LEVEL_2 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjk2YmFkMDQwYTJjMDcwODk2ZmEzYmFkN2IyYjU1MGYxOTY3OTkwYWI0YTA1YWU4YTE5NTBhNjRmN2UwMGM4NCJ9fX0=";
    private final String LEVEL_3 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzVkYTY5YTVjMWJlOGM4OTY0M2Y2YmQ4Mzg0NWVjNDczZjE2YThhNTlmMjUyM2I2MTI3N2JhMGFhZmIxM2U1MiJ9fX0=";
    private final String LEVEL_4 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTkxNTY5NGNlYzk3NjRmMTM1YWEwZjA3NTk0OWFhNDNmN2U3YTYyMTIxNGY1YWRhZWUxZTMwMjkxZDVhOWQ2ZiJ9fX0=";
    private final String LEVEL_5 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmQ5ZWUzMmNlNWMxNzVhZjcxZDJlN2QxMzY5MjdkN2RiZWUxYjU3MTVkZGVhZjEyNmVjZTgwNThjOTkxZDY0NiJ9fX0=";
    private final String LEVEL_6 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2MyMmY2MTYwNjgzMjY1YjhmZWYxMTMzMTdjMThjZjQ0ZWRmMmEwNjZiNTZhOGM4ZmQzMjVmNmI5MjBhNWY4In19fQ==";
	
	public WaterTank(BetterBackpacks plugin) {
		this.plugin = plugin;
		loadItems();
	}

	@Override
	public void loadItems() {
		displayItems = new HashMap<>();
		displayItems.clear();
		String displayName = LocalUtils.colorize(plugin.getFiles().getItems().get().getString("Items.Tank.Filled.Water"));
		List<String> lore = LocalUtils.colorize(plugin.getFiles().getItems().get().getStringList("Items.Tank.Filled.Lore"));
		
		// The level number passed here fills the {LEVEL} lore placeholder, and the texture chosen
		// must belong to the same level.
		displayItems.put(1, buildHead(displayName,lore,1,LEVEL_1));
		displayItems.put(2, buildHead(displayName,lore,2,LEVEL_2));
		displayItems.put(3, buildHead(displayName,lore,3,LEVEL_3));
		displayItems.put(4, buildHead(displayName,lore,4,LEVEL_4));
		displayItems.put(5, buildHead(displayName,lore,5,LEVEL_5));
		displayItems.put(6, buildHead(displayName,lore,6,LEVEL_6));
		
	}

	public ItemStack buildHead(String displayName,List<String> lore,int level,String value) {
		// Cloning leaves the shared backpack template untouched while this copy receives the
		// level-specific changes.
		ItemStack stack = plugin.backpackItem.clone();
		ItemMeta itemMeta = stack.getItemMeta();
		itemMeta.setDisplayName(displayName);
		itemMeta.setLore(lore.stream().map(s -> s.replace("{LEVEL}",String.valueOf(level))).collect(Collectors.toList()));
		itemMeta.addItemFlags(ItemFlag.values());
		// The meta is stored back on the stack before NBTItem wraps it, so the name, lore and
		// flags are already part of the item that gets the skull NBT.
		stack.setItemMeta(itemMeta);
		
		NBTItem item = new NBTItem(stack);
		NBTCompound skullOwner = item.addCompound("SkullOwner");
		// A new random Id is generated on every call, so each head and each reload gets a
		// different owner Id.
		LocalUtils.setUUID(skullOwner, "Id", UUID.randomUUID());
		NBTListCompound texture = skullOwner.addCompound("Properties").getCompoundList("textures").addCompound();
		texture.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
		texture.setString("Value", value);
		// The stack is read back from the NBTItem wrapper so that it carries the SkullOwner
		// texture data written above.
		return item.getItem();
	}

	@Override
	public ItemStack getDisplay(int i) {
		// Clamping keeps any int inside 1..6, so -5 maps to level 1 and 20 maps to level 6. The
		// glass fallback is a new ItemStack created on every call and is used only when the
		// clamped key is missing.
		return displayItems.getOrDefault((Math.max(1,Math.min(6,i))),new ItemStack(Material.GLASS));
	}
}
