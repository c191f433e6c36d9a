// Stand-in for CraftBukkit (CraftInventory): a titled inventory of a given size and holder. Slots hold copies of
// what is put in; getItem returns the stored stack itself, so changing it changes the inventory.
package org.bukkit.craftbukkit.v1_17_R1.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public CraftInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    // Slots addItem and firstEmpty use (a player's armour and off hand are left out).
    protected int getStorageSize() {
        return items.length;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int remaining = item.getAmount();
            int max = Math.min(item.getMaxStackSize(), MAX_STACK);
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                ItemStack stack = items[slot];
                if (stack != null && stack.getAmount() < max && stack.isSimilar(item)) {
                    int moved = Math.min(max - stack.getAmount(), remaining);
                    stack.setAmount(stack.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < getStorageSize() && remaining > 0; slot++) {
                if (items[slot] == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(max, remaining));
                    items[slot] = stack;
                    remaining -= stack.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public int firstEmpty() {
        for (int slot = 0; slot < getStorageSize(); slot++) {
            if (items[slot] == null) {
                return slot;
            }
        }
        return -1;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }
}
