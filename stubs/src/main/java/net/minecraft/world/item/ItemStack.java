// Stand-in for the server internals (net.minecraft.world.item.ItemStack): an item id, a count and its tag, saved to
// and loaded from a compound {id, Count, tag} (1.17 shapes: static a(NBTTagCompound) and save(NBTTagCompound)).
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;

public final class ItemStack {
    private final String id;
    private final int count;
    private final NBTTagCompound tag;

    public ItemStack(String id, int count, NBTTagCompound tag) {
        this.id = id;
        this.count = count;
        this.tag = tag;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack a(NBTTagCompound compound) {
        Object count = compound.get("Count");
        Object tag = compound.get("tag");
        return new ItemStack(compound.getString("id"), count instanceof Number ? ((Number) count).intValue() : 0,
                tag instanceof Map ? new NBTTagCompound(NBTTagCompound.deepCopy((Map<String, Object>) tag)) : null);
    }

    public NBTTagCompound save(NBTTagCompound compound) {
        compound.set("id", id);
        compound.set("Count", (byte) count);
        if (tag != null) {
            compound.set("tag", NBTTagCompound.deepCopy(tag.asMap()));
        }
        return compound;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public NBTTagCompound getTag() {
        return tag;
    }
}
