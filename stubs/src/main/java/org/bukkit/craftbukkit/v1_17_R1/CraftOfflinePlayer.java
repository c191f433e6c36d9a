// Stand-in for a player who is not online (CraftBukkit's CraftOfflinePlayer): a name and a uuid.
package org.bukkit.craftbukkit.v1_17_R1;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;

    public CraftOfflinePlayer(CraftServer server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        Player player = getPlayer();
        return player != null ? player.getName() : name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public boolean isOp() {
        Player player = getPlayer();
        // Offline players always count as not op here, whereas CraftBukkit checks the server's
        // operator list even when the player is offline.
        return player != null && player.isOp();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OfflinePlayer && uuid.equals(((OfflinePlayer) other).getUniqueId());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "CraftOfflinePlayer{name=" + name + "}";
    }
}
