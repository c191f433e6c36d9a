// Stand-in for the server internals (net.minecraft.nbt.NBTTagCompound): an NBT compound kept as plain Java values
// (nested compound = Map<String,Object>, list = List, Byte/Short/Integer/Long/Float/Double, String, byte[], int[],
// long[]), with the binary NBT format and SNBT text. The stand-in items keep their custom NBT in this same form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class NBTTagCompound {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Object> map;

    public NBTTagCompound() {
        this(new LinkedHashMap<>());
    }

    // Wraps the given map (live, not copied).
    public NBTTagCompound(Map<String, Object> map) {
        this.map = map;
    }

    public Map<String, Object> asMap() {
        return map;
    }

    public Set<String> getKeys() {
        return map.keySet();
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void set(String key, Object value) {
        map.put(key, value);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : "";
    }

    @SuppressWarnings("unchecked")
    public NBTTagCompound getCompound(String key) {
        Object value = map.get(key);
        return value instanceof Map ? new NBTTagCompound((Map<String, Object>) value) : new NBTTagCompound();
    }

    public NBTTagCompound copy() {
        return new NBTTagCompound(deepCopy(map));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NBTTagCompound && deepEquals(map, ((NBTTagCompound) obj).map);
    }

    @Override
    public int hashCode() {
        return deepHash(map);
    }

    @Override
    public String toString() {
        return toSnbt(map);
    }

    // Binary NBT: a named root compound (type 10, empty name).

    void write(DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        writePayload(out, map);
    }

    @SuppressWarnings("unchecked")
    static NBTTagCompound read(DataInput in) throws IOException {
        // No size or nesting limit is applied while reading, unlike the server's reader, which
        // caps both and rejects larger or deeper data.
        if (in.readByte() != 10) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return new NBTTagCompound((Map<String, Object>) readPayload(in, 10));
    }

    private static int typeOf(Object value) {
        // The server's NBT has no boolean tag, so a Boolean is written as byte 0 or 1 and comes
        // back from read as a Byte.
        if (value instanceof Byte || value instanceof Boolean) {
            return 1;
        } else if (value instanceof Short) {
            return 2;
        } else if (value instanceof Integer) {
            return 3;
        } else if (value instanceof Long) {
            return 4;
        } else if (value instanceof Float) {
            return 5;
        } else if (value instanceof Double) {
            return 6;
        } else if (value instanceof byte[]) {
            return 7;
        } else if (value instanceof String) {
            return 8;
        } else if (value instanceof List) {
            return 9;
        } else if (value instanceof Map) {
            return 10;
        } else if (value instanceof int[]) {
            return 11;
        } else if (value instanceof long[]) {
            return 12;
        }
        throw new IllegalArgumentException("Not an NBT value: " + (value == null ? null : value.getClass().getName()));
    }

    private static void writePayload(DataOutput out, Object value) throws IOException {
        switch (typeOf(value)) {
            case 1 -> out.writeByte(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : (Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 7 -> {
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
            }
            case 8 -> out.writeUTF((String) value);
            case 9 -> {
                List<?> list = (List<?>) value;
                // The element type comes from the first element, and a mixed list is rejected only
                // here at write time, while the server's list refuses a tag of the wrong type when
                // it is added.
                int type = list.isEmpty() ? 0 : typeOf(list.get(0));
                out.writeByte(type);
                out.writeInt(list.size());
                for (Object element : list) {
                    if (typeOf(element) != type) {
                        throw new IllegalArgumentException("NBT lists must hold a single type");
                    }
                    writePayload(out, element);
                }
            }
            case 10 -> {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.writeByte(typeOf(entry.getValue()));
                    out.writeUTF(String.valueOf(entry.getKey()));
                    writePayload(out, entry.getValue());
                }
                out.writeByte(0);
            }
            case 11 -> {
                out.writeInt(((int[]) value).length);
                for (int i : (int[]) value) {
                    out.writeInt(i);
                }
            }
            default -> {
                out.writeInt(((long[]) value).length);
                for (long l : (long[]) value) {
                    out.writeLong(l);
                }
            }
        }
    }

    private static Object readPayload(DataInput in, int type) throws IOException {
        switch (type) {
            case 1:
                return in.readByte();
            case 2:
                return in.readShort();
            case 3:
                return in.readInt();
            case 4:
                return in.readLong();
            case 5:
                return in.readFloat();
            case 6:
                return in.readDouble();
            case 7: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return bytes;
            }
            case 8:
                return in.readUTF();
            case 9: {
                int elementType = in.readByte();
                int size = in.readInt();
                List<Object> list = new ArrayList<>(Math.max(0, size));
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(in, elementType));
                }
                return list;
            }
            case 10: {
                Map<String, Object> compound = new LinkedHashMap<>();
                int entryType;
                while ((entryType = in.readByte()) != 0) {
                    String name = in.readUTF();
                    compound.put(name, readPayload(in, entryType));
                }
                return compound;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.readInt();
                }
                return ints;
            }
            case 12: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.readLong();
                }
                return longs;
            }
            default:
                throw new IOException("Unknown NBT tag type " + type);
        }
    }

    // Helpers on the plain-value form, shared by the stand-in item meta and NBT-API.

    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), deepCopy(entry.getValue()));
            }
            return (T) copy;
        } else if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object element : (List<?>) value) {
                copy.add(deepCopy(element));
            }
            return (T) copy;
        } else if (value instanceof byte[]) {
            return (T) ((byte[]) value).clone();
        } else if (value instanceof int[]) {
            return (T) ((int[]) value).clone();
        } else if (value instanceof long[]) {
            return (T) ((long[]) value).clone();
        }
        return value;
    }

    public static boolean deepEquals(Object a, Object b) {
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> x = (Map<?, ?>) a;
            Map<?, ?> y = (Map<?, ?>) b;
            if (!x.keySet().equals(y.keySet())) {
                return false;
            }
            for (Map.Entry<?, ?> entry : x.entrySet()) {
                if (!deepEquals(entry.getValue(), y.get(entry.getKey()))) {
                    return false;
                }
            }
            return true;
        } else if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!deepEquals(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Boolean true and Byte 1 are unequal here, so a compound that held a Boolean no longer
        // equals itself after a binary write and read turns that value into a Byte.
        return Objects.deepEquals(a, b);
    }

    public static int deepHash(Object value) {
        if (value instanceof Map) {
            int hash = 0;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                hash += Objects.hashCode(entry.getKey()) ^ deepHash(entry.getValue());
            }
            return hash;
        } else if (value instanceof List) {
            int hash = 1;
            for (Object element : (List<?>) value) {
                hash = 31 * hash + deepHash(element);
            }
            return hash;
        }
        return Arrays.deepHashCode(new Object[] {value});
    }

    // SNBT-like text; byte arrays are shown by length only.
    public static String toSnbt(Object value) {
        StringBuilder out = new StringBuilder();
        appendSnbt(out, value);
        return out.toString();
    }

    private static void appendSnbt(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                String key = String.valueOf(entry.getKey());
                out.append(PLAIN_KEY.matcher(key).matches() ? key : quote(key)).append(':');
                appendSnbt(out, entry.getValue());
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object element : (List<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                appendSnbt(out, element);
            }
            out.append(']');
        } else if (value instanceof String) {
            out.append(quote((String) value));
        } else if (value instanceof byte[]) {
            out.append("[B;").append(((byte[]) value).length).append(" bytes]");
        } else if (value instanceof int[]) {
            out.append("[I;");
            int[] ints = (int[]) value;
            for (int i = 0; i < ints.length; i++) {
                out.append(i == 0 ? "" : ",").append(ints[i]);
            }
            out.append(']');
        } else if (value instanceof long[]) {
            out.append("[L;");
            long[] longs = (long[]) value;
            for (int i = 0; i < longs.length; i++) {
                out.append(i == 0 ? "" : ",").append(longs[i]).append('L');
            }
            out.append(']');
        } else if (value instanceof Byte) {
            out.append(value).append('b');
        } else if (value instanceof Boolean) {
            out.append((Boolean) value ? 1 : 0).append('b');
        } else if (value instanceof Short) {
            out.append(value).append('s');
        } else if (value instanceof Long) {
            out.append(value).append('L');
        } else if (value instanceof Float) {
            out.append(value).append('f');
        } else if (value instanceof Double) {
            out.append(value).append('d');
        } else {
            out.append(value);
        }
    }

    private static String quote(String text) {
        // This always uses double quotes and escapes any embedded ones, while the server's SNBT
        // switches to single quotes when the first quote character in the text is a double quote.
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    // A UUID as NBT stores it since 1.16: four ints, most significant first.
    public static int[] uuidToIntArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least};
    }

    public static UUID intArrayToUuid(int[] ints) {
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
