/*
 * Builds and caches six head items that show how full a powder snow tank is, one for each fill
 * level from 1 to 6. The constructor calls loadItems. loadItems reads the display name and lore
 * from the items config and passes each level's texture string to buildHead. buildHead clones the
 * plugin's backpack item, fills in the name and lore, and writes the texture into the item's NBT.
 * getDisplay then returns the cached item for a requested level.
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

public class PowderSnowTank implements Tank {
	private BetterBackpacks plugin;
	private HashMap<Integer,ItemStack> displayItems;
	
	//Head textures per fill level
	private final String LEVEL_1 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzg4MTQwMTgwYjdlZmNjNmU5MGIzZDcyNjA1YmNmZWJkNmMwOTUzMWI4MzUzZTNjM2MyYmIzNTYyMTc4YjUyZSJ9fX0=";
    private final String LEVEL_2 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWVhMjBkMTJiM2M1MWMyMGMyY2EwYWNjZjMyMmRmNGU5MDk4YzIxMTQ5OGY5Yzg0OTIyNTE1ZTI5MmMxODIwOSJ9fX0=";
    private final String LEVEL_3 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTE4NDEzZmRmOGVkNjVjYTQ4ZTljOTFhNTU2ZWEyNWEyMzE4MzhlZGNlZjFjYjY3ZGM5OTBmMTYxYmEwMjcwMiJ9fX0=";
    private final String LEVEL_4 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWZkN2RkZDljYjQwMjRjYmU5Y2ExYzE5NzEwMzU4ZDI4YzRlZjQxMGQ4MzhhNzdkYjk2ODFiYTVjYjEyNmRjNCJ9fX0=";
    private final String LEVEL_5 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWZiY2U2MmQzNTdiNjczMDExNzQ4M2ZlMDk0M2EwMWNjMjNmZWUwZWNiZGExMTc2ZGQ1Y2Q2YzFiNjhiN2Y4MSJ9fX0=";
    private final String LEVEL_6 = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjRiYjE3MWExNmY5ZTVmYzA1ZTdkNDEzNmU0OTMxNTcxMTI2NzU2NjIwYmQ3OTU5NTE5MDZhMzFhMmVjYWEyOSJ9fX0=";
	
	public PowderSnowTank(BetterBackpacks plugin) {
		this.plugin = plugin;
		// Loading here lets getDisplay work right after construction, so plugin.backpackItem and
		// the items config must already be set up when this runs.
		loadItems();
	}

	@Override
	public void loadItems() {
		displayItems = new HashMap<>();
		displayItems.clear();
		String displayName = LocalUtils.colorize(plugin.getFiles().getItems().get().getString("Items.Tank.Filled.Powder-snow"));
		// All six levels share one lore list, and buildHead maps it to a new list for each level,
		// so this copy keeps its {LEVEL} placeholder.
		List<String> lore = LocalUtils.colorize(plugin.getFiles().getItems().get().getStringList("Items.Tank.Filled.Lore"));
		
		displayItems.put(1, buildHead(displayName,lore,1,LEVEL_1));
		displayItems.put(2, buildHead(displayName,lore,2,LEVEL_2));
		displayItems.put(3, buildHead(displayName,lore,3,LEVEL_3));
		displayItems.put(4, buildHead(displayName,lore,4,LEVEL_4));
		displayItems.put(5, buildHead(displayName,lore,5,LEVEL_5));
		displayItems.put(6, buildHead(displayName,lore,6,LEVEL_6));
		
	}

	public ItemStack buildHead(String displayName,List<String> lore,int level,String value) {
		ItemStack stack = plugin.backpackItem.clone();
		ItemMeta itemMeta = stack.getItemMeta();
		itemMeta.setDisplayName(displayName);
		// For level 3, a lore line "Fill {LEVEL}" becomes "Fill 3", and lines without the
		// placeholder pass through unchanged.
		itemMeta.setLore(lore.stream().map(s -> s.replace("{LEVEL}",String.valueOf(level))).collect(Collectors.toList()));
		// Adds every constant of the ItemFlag enum, which hides every tooltip section those flags
		// control.
		itemMeta.addItemFlags(ItemFlag.values());
		stack.setItemMeta(itemMeta);
		
		NBTItem item = new NBTItem(stack);
		// Builds the SkullOwner → Properties → textures list path that Minecraft reads for a
		// player head's skin. Value holds this level's texture, and Signature holds a fixed string
		// shared by all levels.
		NBTCompound skullOwner = item.addCompound("SkullOwner");
		LocalUtils.setUUID(skullOwner, "Id", UUID.randomUUID());
		NBTListCompound texture = skullOwner.addCompound("Properties").getCompoundList("textures").addCompound();
		texture.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
		texture.setString("Value", value);
		return item.getItem();
	}

	@Override
	public ItemStack getDisplay(int i) {
		// The level is first clamped to the range 1..6, so an input of 0 or -2 shows level 1 and
		// an input of 9 shows level 6. emptyTank is returned only when the clamped key is absent
		// from the map.
		return displayItems.getOrDefault((Math.max(1,Math.min(6,i))),plugin.emptyTank);
	}
}
