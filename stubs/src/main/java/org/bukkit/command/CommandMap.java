// Stand-in for the Bukkit API (org.bukkit.command.CommandMap): where commands are registered and looked up.
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String commandLine);

    List<String> tabComplete(CommandSender sender, String commandLine);
}
