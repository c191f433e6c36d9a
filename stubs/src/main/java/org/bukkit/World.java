// Stand-in for the Bukkit API (org.bukkit.World): the members this plug-in and the stand-in server use.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    UUID getUID();

    List<Player> getPlayers();

    Item dropItemNaturally(Location location, ItemStack item);
}
