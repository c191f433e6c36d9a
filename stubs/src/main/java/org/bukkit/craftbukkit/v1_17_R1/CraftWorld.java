// Stand-in for a server world (CraftBukkit's CraftWorld): a name, its players and the items dropped in it.
package org.bukkit.craftbukkit.v1_17_R1;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftItem;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.Format;

public class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final List<CraftItem> items = new ArrayList<>();

    public CraftWorld(CraftServer server, String name) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    // The players and the dropped items in this world.
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<>(getPlayers());
        synchronized (items) {
            entities.addAll(items);
        }
        return entities;
    }

    public List<CraftItem> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        if (Format.isEmpty(item)) {
            throw new IllegalArgumentException("Cannot drop an empty item");
        }
        // Dropped exactly at the given location in this stub; a real server adds a small random
        // offset to an item dropped naturally.
        CraftItem drop = new CraftItem(server, location, item.clone());
        addItem(drop);
        return drop;
    }

    // Puts an item entity into the world (an item a player dropped, or one dropped naturally).
    public void addItem(CraftItem drop) {
        synchronized (items) {
            items.add(drop);
        }
        Location at = drop.getLocation();
        server.print("[" + name + " dropped] " + Format.item(drop.getItemStack()) + " at " + at.getBlockX() + " "
                + at.getBlockY() + " " + at.getBlockZ());
    }

    @Override
    public String toString() {
        return "CraftWorld{name=" + name + "}";
    }
}
