// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): display name, lore, custom model data,
// flags and unbreakable. setUnbreakable/isUnbreakable are declared here, as in 1.11+, so the plug-in's
// reflective probe finds them and calls them directly.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasCustomModelData();

    int getCustomModelData();

    void setCustomModelData(Integer data);

    void addItemFlags(ItemFlag... flags);

    void removeItemFlags(ItemFlag... flags);

    Set<ItemFlag> getItemFlags();

    boolean hasItemFlag(ItemFlag flag);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    ItemMeta clone();
}
