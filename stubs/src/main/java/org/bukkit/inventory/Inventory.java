// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): the members this plug-in and the stand-in server use.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    InventoryHolder getHolder();

    int getSize();

    // The item in the slot (live: changing it changes the inventory), or null when the slot is empty.
    ItemStack getItem(int index);

    // Stores a copy; null or air empties the slot.
    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    // Merges into similar stacks, then fills empty slots; returns what did not fit, keyed by argument index.
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    int firstEmpty();

    void clear();
}
