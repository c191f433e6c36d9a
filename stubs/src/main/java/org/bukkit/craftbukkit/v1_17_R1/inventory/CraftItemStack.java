// Stand-in for CraftBukkit (CraftItemStack): copies between Bukkit items and the server's own items
// (net.minecraft.world.item.ItemStack), through the item's tag compound (CraftMetaItem.applyToItem / fromTag).
package org.bukkit.craftbukkit.v1_17_R1.inventory;

import java.util.Locale;

import net.minecraft.nbt.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static net.minecraft.world.item.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType().isAir() || original.getAmount() <= 0) {
            return new net.minecraft.world.item.ItemStack("minecraft:air", 0, null);
        }
        NBTTagCompound tag = null;
        if (original.hasItemMeta()) {
            tag = new NBTTagCompound();
            ((CraftMetaItem) original.getItemMeta()).applyToItem(tag);
        }
        return new net.minecraft.world.item.ItemStack("minecraft:" + original.getType().name().toLowerCase(Locale.ROOT),
                original.getAmount(), tag);
    }

    public static ItemStack asBukkitCopy(net.minecraft.world.item.ItemStack original) {
        String id = original.getId() == null ? "" : original.getId();
        Material type;
        try {
            // The material comes from parsing the id's path against Material constant names, and
            // an id with no matching constant becomes AIR; CraftBukkit looks the material up from
            // the server's item object instead.
            type = Material.valueOf(id.substring(id.indexOf(':') + 1).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            type = Material.AIR;
        }
        if (type.isAir() || original.getCount() <= 0) {
            return new ItemStack(Material.AIR);
        }
        ItemStack item = new ItemStack(type, original.getCount());
        if (original.getTag() != null) {
            item.setItemMeta(CraftMetaItem.fromTag(type, original.getTag()));
        }
        return item;
    }
}
