// Stand-in for an item lying in a world (CraftBukkit's CraftItem).
package org.bukkit.craftbukkit.v1_17_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_17_R1.CraftServer;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack;

    public CraftItem(CraftServer server, Location location, ItemStack stack) {
        super(server, UUID.randomUUID(), location);
        this.stack = stack;
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public void setItemStack(ItemStack stack) {
        // Keeps the given stack itself in this stub; a real server stores a copy.
        this.stack = stack;
    }

    @Override
    public String getName() {
        return "Item";
    }
}
