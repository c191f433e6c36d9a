// Stand-in for the ProtocolLib API (com.comphenix.protocol.ProtocolLibrary): the manager that turns chat packets into
// what the player sees (an action bar for the game-info position, else a chat message).
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public final class ProtocolLibrary {
    private static final ProtocolManager MANAGER = new ProtocolManager() {
        @Override
        public PacketContainer createPacket(PacketType type) {
            return new PacketContainer(type);
        }

        @Override
        public void sendServerPacket(Player receiver, PacketContainer packet) {
            // Any type other than chat throws here, whereas ProtocolLib sends any server packet.
            if (packet.getType() != PacketType.Play.Server.CHAT) {
                throw new IllegalArgumentException("Cannot send " + packet.getType());
            }
            WrappedChatComponent component = packet.getChatComponents().read(0);
            JsonElement text = component == null ? null : JsonParser.parseString(component.getJson()).getAsJsonObject().get("text");
            String message = text == null || text.isJsonNull() ? "" : text.getAsString();
            boolean actionBar = packet.getChatTypes().size() > 0
                    ? packet.getChatTypes().read(0) == EnumWrappers.ChatType.GAME_INFO
                    : packet.getBytes().size() > 0 && packet.getBytes().read(0) == 2;
            // Delivers only the component's text as a message, whereas ProtocolLib sends the
            // packet itself to the client.
            if (actionBar) {
                receiver.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
            } else {
                receiver.sendMessage(message);
            }
        }
    };

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return MANAGER;
    }
}
