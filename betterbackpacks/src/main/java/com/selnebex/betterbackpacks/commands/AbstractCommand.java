package com.selnebex.betterbackpacks.commands;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Base of the main command. The name and aliases come from config, so the command cannot be
 * declared in plugin.yml: register() puts it straight into the server's command map.
 */
public abstract class AbstractCommand {
    private final String command;
    private final String usage;
    private final String description;
    private final List<String> aliases;

    public AbstractCommand(String command, String usage, String description, List<String> aliases) {
        this.command = command;
        this.usage = usage;
        this.description = description;
        this.aliases = aliases;
    }

    /**
     * The command map is reached through the server's getCommandMap(), which the Server interface
     * does not declare. The plugin name is the fallback prefix (betterbackpacks:bbp).
     */
    public void register() {
        Command bukkitCommand = new Command(command, description, usage, aliases) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                return onCommand(sender, this, label, args);
            }

            @Override
            public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
                List<String> list = onTabComplete(sender, this, alias, args);
                return list == null ? new ArrayList<>() : list;
            }
        };
        try {
            CommandMap commandMap = (CommandMap) Bukkit.getServer().getClass().getMethod("getCommandMap").invoke(Bukkit.getServer());
            commandMap.register(BetterBackpacks.getInstance().getDescription().getName().toLowerCase(), bukkitCommand);
        } catch (ReflectiveOperationException e) {
            LocalUtils.loge("Couldn't register command /" + command + ": " + e);
        }
    }

    public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);

    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return null;
    }

    /**
     * Names of online players starting with the last argument, ignoring case.
     */
    protected List<String> onlinePlayers(CommandSender sender, String[] args) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(last)).collect(Collectors.toList());
    }
}
