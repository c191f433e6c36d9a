// Stand-in for NBT-API (de.tr7zw.nbtapi.NBTCompound): a live view of one compound inside an NBTItem's custom NBT
// (nested Map<String,Object>, see NBTTagCompound). Every change is written back through the NBTItem at once.
package de.tr7zw.nbtapi;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;

public class NBTCompound {
    NBTItem root;
    Map<String, Object> map;

    NBTCompound(NBTItem root, Map<String, Object> map) {
        this.root = root;
        this.map = map;
    }

    void changed() {
        root.save();
    }

    private void put(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        changed();
    }

    public Boolean hasKey(String key) {
        return map.containsKey(key);
    }

    public Set<String> getKeys() {
        return new LinkedHashSet<>(map.keySet());
    }

    public void removeKey(String key) {
        if (map.remove(key) != null) {
            changed();
        }
    }

    // The compound under the name, or null when there is none.
    @SuppressWarnings("unchecked")
    public NBTCompound getCompound(String name) {
        Object value = map.get(name);
        return value instanceof Map ? new NBTCompound(root, (Map<String, Object>) value) : null;
    }

    // The compound under the name, made when there is none.
    @SuppressWarnings("unchecked")
    public NBTCompound addCompound(String name) {
        Object value = map.get(name);
        if (!(value instanceof Map)) {
            value = new LinkedHashMap<String, Object>();
            map.put(name, value);
            changed();
        }
        return new NBTCompound(root, (Map<String, Object>) value);
    }

    public NBTCompoundList getCompoundList(String name) {
        return new NBTCompoundList(this, name);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    // "" when the key is missing, as the server's compound answers.
    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : "";
    }

    public void setInteger(String key, Integer value) {
        put(key, value);
    }

    public Integer getInteger(String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    // Stored as four ints, as servers since 1.16 store UUIDs.
    public void setUUID(String key, UUID value) {
        put(key, value == null ? null : NBTTagCompound.uuidToIntArray(value));
    }

    public UUID getUUID(String key) {
        Object value = map.get(key);
        return value instanceof int[] && ((int[]) value).length == 4 ? NBTTagCompound.intArrayToUuid((int[]) value) : null;
    }

    public void setByteArray(String key, byte[] value) {
        put(key, value == null ? null : value.clone());
    }

    public byte[] getByteArray(String key) {
        Object value = map.get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : new byte[0];
    }

    @Override
    public String toString() {
        return NBTTagCompound.toSnbt(map);
    }
}
