// Stand-in for the ProtocolLib API (com.comphenix.protocol.events.PacketContainer): a packet's fields by type.
// The chat packet is shaped as on 1.17: a chat component, a chat type, and no position byte.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

public class PacketContainer {
    private final PacketType type;
    private final StructureModifier<WrappedChatComponent> chatComponents;
    private final StructureModifier<EnumWrappers.ChatType> chatTypes;
    private final StructureModifier<Byte> bytes;

    public PacketContainer(PacketType type) {
        this.type = type;
        boolean chat = type == PacketType.Play.Server.CHAT;
        chatComponents = new StructureModifier<>(chat ? 1 : 0, null);
        chatTypes = new StructureModifier<>(chat ? 1 : 0, EnumWrappers.ChatType.CHAT);
        bytes = new StructureModifier<>(0, null);
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<WrappedChatComponent> getChatComponents() {
        return chatComponents;
    }

    public StructureModifier<EnumWrappers.ChatType> getChatTypes() {
        return chatTypes;
    }

    public StructureModifier<Byte> getBytes() {
        return bytes;
    }
}
