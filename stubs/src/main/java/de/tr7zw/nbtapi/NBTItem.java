// Stand-in for NBT-API (de.tr7zw.nbtapi.NBTItem): the custom NBT of an item (CraftMetaItem.getUnhandledTags()).
// NBTItem(item) works on a copy of the item; NBTItem(item, true) writes each change through to the given stack.
// getItem() returns a copy of the item as it is now.
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;

import net.minecraft.nbt.NBTTagCompound;

import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftMetaItem;
import org.bukkit.inventory.ItemStack;

public class NBTItem extends NBTCompound {
    private final ItemStack item;

    public NBTItem(ItemStack item) {
        this(item, false);
    }

    public NBTItem(ItemStack item, boolean directApply) {
        super(null, null);
        if (item == null || item.getType().isAir()) {
            throw new NullPointerException("ItemStack can't be null/Air!");
        }
        this.item = directApply ? item : item.clone();
        root = this;
        map = item.getItemMeta() instanceof CraftMetaItem meta ? meta.getUnhandledTags() : new LinkedHashMap<>();
    }

    @Override
    void changed() {
        save();
    }

    void save() {
        CraftMetaItem meta = (CraftMetaItem) item.getItemMeta();
        meta.getUnhandledTags().clear();
        meta.getUnhandledTags().putAll(NBTTagCompound.deepCopy(map));
        item.setItemMeta(meta);
    }

    public ItemStack getItem() {
        return item.clone();
    }
}
