// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): whoever runs a command.
package org.bukkit.command;

import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    boolean hasPermission(String name);

    boolean isOp();

    String getName();

    Server getServer();
}
