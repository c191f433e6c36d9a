// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): 41 slots (0-8 hotbar, 9-35 main,
// 36-39 armour, 40 off hand) and the held hotbar slot.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    @Override
    HumanEntity getHolder();

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    @Deprecated
    ItemStack getItemInHand();

    @Deprecated
    void setItemInHand(ItemStack item);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);
}
