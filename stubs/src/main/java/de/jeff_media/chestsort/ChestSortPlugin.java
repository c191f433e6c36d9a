// Stand-in for the ChestSort plug-in's main class: sorts an inventory after firing ChestSortEvent.
package de.jeff_media.chestsort;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import de.jeff_media.chestsort.api.ChestSortEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class ChestSortPlugin extends JavaPlugin {
    /** Returns false when a listener cancelled the sort. */
    public boolean sort(Inventory inv, HumanEntity player) {
        ChestSortEvent event = new ChestSortEvent(inv, player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        // A player's own inventory: only the main storage (9-35), not the hotbar, armour or off hand.
        int from = inv instanceof PlayerInventory ? 9 : 0;
        int to = inv instanceof PlayerInventory ? 36 : inv.getSize();
        List<ItemStack> items = new ArrayList<>();
        for (int slot = from; slot < to; slot++) {
            ItemStack item = inv.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                items.add(item);
            }
        }
        items.sort(Comparator.comparing((ItemStack item) -> item.getType().name())
                .thenComparing(Comparator.comparingInt(ItemStack::getAmount).reversed()));
        for (int slot = from; slot < to; slot++) {
            int index = slot - from;
            inv.setItem(slot, index < items.size() ? items.get(index) : null);
        }
        return true;
    }
}
