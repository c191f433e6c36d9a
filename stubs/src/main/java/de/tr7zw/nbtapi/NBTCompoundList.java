// Stand-in for NBT-API (de.tr7zw.nbtapi.NBTCompoundList): the list of compounds under a name; it is put into its
// parent compound when the first element is added.
package de.tr7zw.nbtapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;

public class NBTCompoundList {
    private final NBTCompound parent;
    private final String name;

    NBTCompoundList(NBTCompound parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    private List<Object> list(boolean create) {
        Object value = parent.map.get(name);
        if (value instanceof List) {
            return (List<Object>) value;
        }
        if (!create) {
            return new ArrayList<>();
        }
        List<Object> list = new ArrayList<>();
        parent.map.put(name, list);
        return list;
    }

    public NBTListCompound addCompound() {
        Map<String, Object> compound = new LinkedHashMap<>();
        list(true).add(compound);
        parent.changed();
        return new NBTListCompound(parent.root, compound);
    }

    @SuppressWarnings("unchecked")
    public NBTListCompound get(int index) {
        Object value = list(false).get(index);
        return value instanceof Map ? new NBTListCompound(parent.root, (Map<String, Object>) value) : null;
    }

    public int size() {
        return list(false).size();
    }

    @Override
    public String toString() {
        return NBTTagCompound.toSnbt(list(false));
    }
}
