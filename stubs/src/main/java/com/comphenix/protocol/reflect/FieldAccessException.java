// Stand-in for the ProtocolLib API (com.comphenix.protocol.reflect.FieldAccessException): a packet field that does not exist.
package com.comphenix.protocol.reflect;

public class FieldAccessException extends RuntimeException {
    public FieldAccessException(String message) {
        super(message);
    }
}
