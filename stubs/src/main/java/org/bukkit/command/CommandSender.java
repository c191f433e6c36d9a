// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): whoever runs a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    boolean isOp();

    String getName();
}
