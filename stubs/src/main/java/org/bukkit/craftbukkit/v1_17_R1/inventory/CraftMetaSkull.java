// Stand-in for CraftBukkit (CraftMetaSkull): a player head's meta. As on a real server the owner is the item's
// SkullOwner tag ({Id: int[4], Name}), the same tag NBT-API writes a texture into, so the two always agree. It has
// no "profile" field, so the plug-in's GameProfile probe fails and it textures heads through NBT-API.
package org.bukkit.craftbukkit.v1_17_R1.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private static final String SKULL_OWNER = "SkullOwner";

    public CraftMetaSkull() {
    }

    public CraftMetaSkull(CraftMetaItem meta) {
        super(meta);
    }

    public CraftMetaSkull(NBTTagCompound tag) {
        super(tag);
    }

    private Map<?, ?> skullOwner() {
        return getUnhandledTags().get(SKULL_OWNER) instanceof Map<?, ?> owner ? owner : null;
    }

    @Override
    public boolean hasOwner() {
        return skullOwner() != null;
    }

    @Override
    public String getOwner() {
        Map<?, ?> owner = skullOwner();
        return owner != null && owner.get("Name") instanceof String name ? name : null;
    }

    @Override
    public boolean setOwner(String name) {
        if (name != null && name.length() > 16) {
            return false;
        }
        if (name == null) {
            getUnhandledTags().remove(SKULL_OWNER);
        } else {
            Map<String, Object> owner = new LinkedHashMap<>();
            owner.put("Name", name);
            getUnhandledTags().put(SKULL_OWNER, owner);
        }
        return true;
    }

    @Override
    public OfflinePlayer getOwningPlayer() {
        Map<?, ?> owner = skullOwner();
        if (owner == null) {
            return null;
        } else if (owner.get("Id") instanceof int[] id && id.length == 4) {
            return Bukkit.getOfflinePlayer(NBTTagCompound.intArrayToUuid(id));
        } else if (owner.get("Name") instanceof String name) {
            return Bukkit.getOfflinePlayer(name);
        }
        return null;
    }

    // Replaces the whole SkullOwner tag (any texture in it too), as a new owner profile does on a real server.
    @Override
    public boolean setOwningPlayer(OfflinePlayer player) {
        if (player == null) {
            getUnhandledTags().remove(SKULL_OWNER);
            return true;
        }
        Map<String, Object> owner = new LinkedHashMap<>();
        if (player.getUniqueId() != null) {
            owner.put("Id", NBTTagCompound.uuidToIntArray(player.getUniqueId()));
        }
        if (player.getName() != null) {
            owner.put("Name", player.getName());
        }
        getUnhandledTags().put(SKULL_OWNER, owner);
        return true;
    }

    @Override
    public CraftMetaSkull clone() {
        return new CraftMetaSkull(this);
    }
}
