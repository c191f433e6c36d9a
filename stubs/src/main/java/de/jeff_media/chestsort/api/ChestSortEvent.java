// Stand-in for the ChestSort API (de.jeff_media.chestsort.api.ChestSortEvent): fired before an inventory is sorted.
package de.jeff_media.chestsort.api;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

public class ChestSortEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Inventory inventory;
    private final HumanEntity player;
    private boolean cancelled;

    public ChestSortEvent(Inventory inventory, HumanEntity player) {
        this.inventory = inventory;
        this.player = player;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
