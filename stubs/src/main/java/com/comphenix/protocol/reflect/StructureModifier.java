// Stand-in for the ProtocolLib API (com.comphenix.protocol.reflect.StructureModifier): the fields of one type in a packet.
package com.comphenix.protocol.reflect;

import java.util.Arrays;

public class StructureModifier<T> {
    /**
     * Values live in this array, unlike ProtocolLib, which accesses a packet object's fields.
     */
    private final Object[] values;

    public StructureModifier(int size, T defaultValue) {
        values = new Object[size];
        Arrays.fill(values, defaultValue);
    }

    public int size() {
        return values.length;
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        check(index);
        return (T) values[index];
    }

    public StructureModifier<T> write(int index, T value) {
        check(index);
        values[index] = value;
        return this;
    }

    private void check(int index) {
        if (index < 0 || index >= values.length) {
            throw new FieldAccessException("Field index out of bounds. (Index: " + index + ", Size: " + values.length + ")");
        }
    }
}
