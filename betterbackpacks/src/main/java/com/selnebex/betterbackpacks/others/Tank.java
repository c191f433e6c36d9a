/*
 * Interface whose implementors load their items and supply a display ItemStack for each level.
 */
package com.selnebex.betterbackpacks.others;

import org.bukkit.inventory.ItemStack;

public interface Tank {

    void loadItems();
    ItemStack getDisplay(int level);

}
