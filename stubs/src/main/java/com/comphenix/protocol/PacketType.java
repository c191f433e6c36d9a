// Stand-in for the ProtocolLib API (com.comphenix.protocol.PacketType): the packet types this plug-in sends.
package com.comphenix.protocol;

public class PacketType {
    public static class Play {
        public static class Server {
            public static final PacketType CHAT = new PacketType("CHAT");
        }
    }

    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "Play.Server." + name;
    }
}
