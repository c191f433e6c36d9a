// Stand-in for the Bukkit API (org.bukkit.entity.Player): an online player; Player.Spigot for chat components.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    void setOp(boolean op);

    void chat(String message);

    void playSound(Location location, Sound sound, float volume, float pitch);

    @Deprecated
    void sendTitle(String title, String subtitle);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    Spigot spigot();

    // Declared here (the plug-in looks sendMessage(ChatMessageType, BaseComponent) up with
    // getDeclaredMethod); the server's player returns a subclass that delivers the text.
    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
