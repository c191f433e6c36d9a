// Stand-in for NBT-API (de.tr7zw.nbtapi.NBTListCompound): a compound that is an element of a compound list.
package de.tr7zw.nbtapi;

import java.util.Map;

public class NBTListCompound extends NBTCompound {
    NBTListCompound(NBTItem root, Map<String, Object> map) {
        super(root, map);
    }
}
