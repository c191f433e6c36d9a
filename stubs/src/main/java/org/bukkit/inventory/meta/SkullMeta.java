// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): the head's owner. It has no
// setProfile(GameProfile), so the plug-in textures heads through NBT-API (SkullOwner) as on such servers.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    boolean hasOwner();

    @Deprecated
    String getOwner();

    @Deprecated
    boolean setOwner(String owner);

    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(OfflinePlayer owner);
}
