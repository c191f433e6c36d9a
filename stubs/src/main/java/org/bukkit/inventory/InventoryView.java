// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView): what a player has open - a top inventory over
// the player's own inventory, the cursor, the title, and the raw slot numbering across both.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private final String title;
    private final boolean crafting;

    // A container view: raw slots 0..size-1 are the top, then 27 main slots (9-35), then the hotbar (0-8).
    public InventoryView(Inventory top, HumanEntity player, String title) {
        this(top, player, title, false);
    }

    // crafting = the player's own inventory screen: raw 0-4 crafting grid, 5-8 armour (head to feet),
    // 9-35 main, 36-44 hotbar, 45 off hand.
    public InventoryView(Inventory top, HumanEntity player, String title, boolean crafting) {
        this.top = top;
        this.player = player;
        this.title = title;
        this.crafting = crafting;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlayerInventory() {
        return crafting;
    }

    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }

    public int countSlots() {
        return crafting ? 46 : top.getSize() + 36;
    }

    // The inventory a raw slot belongs to, or null outside the view.
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        if (crafting) {
            return rawSlot < 5 ? top : getBottomInventory();
        }
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    // The slot index within getInventory(rawSlot).
    public int convertSlot(int rawSlot) {
        if (crafting) {
            if (rawSlot < 5) {
                return rawSlot;
            }
            if (rawSlot < 9) {
                return 39 - (rawSlot - 5);
            }
            if (rawSlot < 36) {
                return rawSlot;
            }
            if (rawSlot < 45) {
                return rawSlot - 36;
            }
            return 40;
        }
        int size = top.getSize();
        if (rawSlot < size) {
            return rawSlot;
        }
        int bottom = rawSlot - size;
        return bottom < 27 ? bottom + 9 : bottom - 27;
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) {
            inventory.setItem(convertSlot(rawSlot), item);
        }
    }
}
