// Stand-in for the Bukkit API (org.bukkit.event.inventory.CraftItemEvent): a player takes a crafting result.
// Like the real one it shares InventoryClickEvent's handler list, so click listeners see crafts too.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view, int rawSlot, ClickType click) {
        super(view, rawSlot, click);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
