// Stand-in for the Bukkit API (org.bukkit.command.SimpleCommandMap): an in-memory command map.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();

    // Registers the name, every alias, and prefix:name / prefix:alias. A label already taken
    // keeps its first owner, except that a main name wins over an earlier alias.
    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = register(command.getName(), command, false, prefix);
        for (String alias : command.getAliases()) {
            register(alias, command, true, prefix);
        }
        if (!registered) {
            command.setLabel(prefix + ":" + command.getName());
        }
        return registered;
    }

    private boolean register(String label, Command command, boolean isAlias, String prefix) {
        label = label.toLowerCase(Locale.ROOT).trim();
        knownCommands.put(prefix + ":" + label, command);
        Command existing = knownCommands.get(label);
        if (existing != null && (isAlias || existing.getName().equalsIgnoreCase(label))) {
            return false;
        }
        knownCommands.put(label, command);
        return true;
    }

    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) {
            return false;
        }
        Command command = getCommand(parts[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    // Without a space: the labels starting with the text. With one: the command's own completion
    // of its arguments (the last may be empty).
    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space == -1) {
            List<String> labels = new ArrayList<>();
            String start = commandLine.toLowerCase(Locale.ROOT);
            synchronized (this) {
                for (String label : knownCommands.keySet()) {
                    if (label.startsWith(start)) {
                        labels.add(label);
                    }
                }
            }
            labels.sort(String.CASE_INSENSITIVE_ORDER);
            return labels;
        }
        String label = commandLine.substring(0, space);
        Command command = getCommand(label);
        if (command == null) {
            return null;
        }
        String[] args = commandLine.substring(space + 1).split(" ", -1);
        return command.tabComplete(sender, label, args);
    }
}
