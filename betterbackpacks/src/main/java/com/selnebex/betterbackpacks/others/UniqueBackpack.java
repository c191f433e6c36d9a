/*
 * Holds a texture string together with an NBTItem from NBT-API. The constructor stores both values
 * as given, the two getters return them, and no setters exist.
 */
package com.selnebex.betterbackpacks.others;

import de.tr7zw.nbtapi.NBTItem;

public class UniqueBackpack {

    private String texture;
    private NBTItem nbtItem;

    public UniqueBackpack(String texture, NBTItem nbtItem) {
        this.texture = texture;
        this.nbtItem = nbtItem;
    }

    public String getTexture() {
        return texture;
    }

    public NBTItem getNbtItem() {
        return nbtItem;
    }
}
