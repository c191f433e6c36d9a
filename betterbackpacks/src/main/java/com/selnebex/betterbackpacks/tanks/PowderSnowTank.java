/*
 * Builds and caches six display items for a powder snow tank, one for each fill level from 1 to 6.
 * The constructor fills the cache through loadItems, and getDisplay serves items from it. Each
 * item is a clone of the plugin's backpack item with a configured name, lore that shows the level,
 * and all item flags hidden. It also carries a SkullOwner NBT compound holding that level's
 * texture value. Calling loadItems again replaces the whole cache with newly built items.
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
    /**
     * Texture Value strings for levels 1 to 6, in order; loadItems pairs each with its level
     * number when it calls buildHead.
     */
    private final String LEVEL_1="eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzg4MTQwMTgwYjdlZmNjNmU5MGIzZDcyNjA1YmNmZWJkNmMwOTUzMWI4MzUzZTNjM2MyYmIzNTYyMTc4YjUyZSJ9fX0=";
    private final String LEVEL_2="eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWVhMjBkMTJiM2M1MWMyMGMyY2EwYWNjZjMyMmRmNGU5MDk4YzIxMTQ5OGY5Yzg0OTIyNTE1ZTI5MmMxODIwOSJ9fX0=";
    private final String LEVEL_3="eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTE4NDEzZmRmOGVkNjVjYTQ4ZTljOTFhNTU2ZWEyNWEyMzE4MzhlZGNlZjFjYjY3ZGM5OTBmMTYxYmEwMjcwMiJ9fX0=";
    private final String LEVEL_4="eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWZkN2RkZDljYjQwMjRjYmU5Y2ExYzE5NzEwMzU4ZDI4YzRlZjQxMGQ4MzhhNzdkYjk2ODFiYTVjYjEyNmRjNCJ9fX0=";
    private final String LEVEL_5="eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWZiY2U2MmQzNTdiNjczMDExNzQ4M2ZlMDk0M2EwMWNjMjNmZWUwZWNiZGExMTc2ZGQ1Y2Q2YzFiNjhiN2Y4MSJ9fX0=";
    private final String LEVEL_6="eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjRiYjE3MWExNmY5ZTVmYzA1ZTdkNDEzNmU0OTMxNTcxMTI2NzU2NjIwYmQ3OTU5NTE5MDZhMzFhMmVjYWEyOSJ9fX0=";
    /**
     * Keys 1 to 6 after loadItems runs; getDisplay returns the stored ItemStack itself, so callers
     * share one instance per level.
     */
    private HashMap<Integer, ItemStack> displayItems;

    public PowderSnowTank(BetterBackpacks plugin) {
        this.plugin = plugin;
        loadItems();
    }

    @Override
    public void loadItems() {
        displayItems=new HashMap<>();
        displayItems.clear();
        // Every level shares one display name and one lore template; only the {LEVEL} placeholder
        // and the texture differ between levels.
        String displayName = LocalUtils.colorize(plugin.getFiles().getItems().get().getString("Items.Tank.Filled.Powder-snow"));
        List<String> lore = LocalUtils.colorize(plugin.getFiles().getItems().get().getStringList("Items.Tank.Filled.Lore"));
        displayItems.put(1,buildHead(displayName,lore,1,LEVEL_1));
        displayItems.put(2,buildHead(displayName,lore,2,LEVEL_2));
        displayItems.put(3,buildHead(displayName,lore,3,LEVEL_3));
        displayItems.put(4,buildHead(displayName,lore,4,LEVEL_4));
        displayItems.put(5,buildHead(displayName,lore,5,LEVEL_5));
        displayItems.put(6,buildHead(displayName,lore,6,LEVEL_6));
    }

    /**
     * Sets the name, lore and flags through ItemMeta first, then wraps the finished item in
     * NBTItem to add the skull compound, so the returned item carries both.
     */
    public ItemStack buildHead(String displayName, List<String> lore, int level, String texture) {
        ItemStack item = plugin.backpackItem.clone();
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(displayName);
        // Each lore line gets the level substituted: with level 3, a line "Level {LEVEL}" becomes
        // "Level 3".
        meta.setLore(lore.stream().map(line -> line.replace("{LEVEL}",String.valueOf(level))).collect(Collectors.toList()));
        meta.addItemFlags(ItemFlag.values());
        item.setItemMeta(meta);

        NBTItem nbtItem = new NBTItem(item);
        NBTCompound skullCompound = nbtItem.addCompound("SkullOwner");
        // A fresh random Id is created on each call, so every level, and every rebuild, gets a
        // different owner id.
        LocalUtils.setUUID(skullCompound,"Id",UUID.randomUUID());
        NBTCompound propsCompound = skullCompound.addCompound("Properties");
        // Appends a single entry to the textures list, with a fixed Signature and the Value for
        // the requested level.
        NBTListCompound backpackTextureCompound = propsCompound.getCompoundList("textures").addCompound();
        backpackTextureCompound.setString("Signature","XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
        backpackTextureCompound.setString("Value", texture);
        return nbtItem.getItem();
    }

    @Override
    public ItemStack getDisplay(int level) {
        // The level is clamped to 1..6 before lookup: getDisplay(0) returns the level 1 item and
        // getDisplay(9) returns the level 6 item.
        return displayItems.getOrDefault(Math.max(1, Math.min(6, level)), plugin.emptyTank);
    }
}
