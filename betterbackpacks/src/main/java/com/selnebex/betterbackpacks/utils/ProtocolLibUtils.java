package com.selnebex.betterbackpacks.utils;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

/**
 * Finds how ProtocolLib's chat packet marks a message as an action bar. Only called when
 * ProtocolLib is installed.
 */
public class ProtocolLibUtils {
    /**
     * -1: no usable way; 0: the packet has a position byte (older servers); 1: it has a chat type.
     */
    public static int getProtocolActionBarMethod() {
        try {
            PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.CHAT);
            if (packet.getBytes().size() > 0) return 0;
            if (packet.getChatTypes().size() > 0) return 1;
        } catch (Throwable ignored) {}
        return -1;
    }
}
