// Stand-in for the ProtocolLib API (com.comphenix.protocol.wrappers.EnumWrappers): the chat positions.
package com.comphenix.protocol.wrappers;

public final class EnumWrappers {
    public enum ChatType { CHAT, SYSTEM, GAME_INFO }

    private EnumWrappers() {
    }
}
