// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): a player known by name and uuid, online or not.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    Player getPlayer();

    boolean isOp();
}
