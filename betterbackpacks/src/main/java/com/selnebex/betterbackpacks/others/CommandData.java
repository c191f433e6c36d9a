/*
 * Parses one configured action line and runs it for a player. The constructor trims the line and
 * detects a bracketed type prefix, defaulting to a player command when there is none. loadCommand
 * then strips the prefix and pre-parses the type's arguments: "name:volume:pitch" for sounds, or a
 * leading slash for commands. runCommand fills player tokens and, when supported, PlaceholderAPI
 * placeholders into the stored text, then acts according to the type. Most types need a non-null
 * player, but a text broadcast and a console command also run without one.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class CommandData {
    private String command;
    private Sound sound = null;
    /**
     * The volume and pitch of 1.0 are kept whenever a sound line omits them or gives unparsable
     * numbers.
     */
    private float volume = 1.0f,pitch = 1.0f;
    private CommandType commandType;
    
    public CommandData(String command) {
        this.command = command.trim();
        // Type detection has to run on the trimmed text so that leading spaces do not hide the
        // prefix.
        this.commandType = CommandType.getCommandType(this.command);
        this.loadCommand();
    }
    
    private void loadCommand() {
        // This check is needed for the PLAYER fallback. A line with no prefix is kept whole
        // instead of losing its first characters.
        if(this.command.startsWith(this.commandType.prefix)) {
            this.command = this.command.substring(this.commandType.prefix.length()).trim();
        }
        
        switch(this.commandType) {
        case BROADCAST_SOUND:
        case BROADCAST_SOUND_WORLD:
        case SOUND:
            // For example, "name:0.5:2" gives volume 0.5 and pitch 2. An unknown sound name falls
            // back to the configured experience orb sound.
            String[] soundData = this.command.split(":");
            this.sound = LocalUtils.findSound(soundData[0],BetterBackpacks.getInstance().sounds.EXP_ORB);
            if(soundData.length >= 2) {
                try {
                    this.volume = Float.parseFloat(soundData[1]);
                }catch(Throwable ignored) {}
                if(soundData.length >= 3) {
                    try {
                        this.pitch = Float.parseFloat(soundData[2]);
                    }catch(Throwable ignored) {}
                }
            }
            break;
        case CONSOLE:
        case PLAYER:
            // The leading slash is dropped because dispatched commands are given without it.
            if(this.command.startsWith("/")) this.command = this.command.substring(1);
            break;
        case CHAT:
        case BROADCAST:
        case BROADCAST_WORLD:
        case MESSAGE:
        }
    }
    
    public void runCommand(Player player) {
        String command = this.command;
        
        // Tokens are replaced only when there is a player, so with a null player any
        // {PLAYER}-style text is sent unchanged.
        if(player != null) {
            command = command.replace("{PLAYER}", player.getName()).replace("{WORLD}", player.getWorld().getName()).replace("{X}", String.valueOf(player.getLocation().getBlockX())).replace("{Y}", String.valueOf(player.getLocation().getBlockY())).replace("{Z}", String.valueOf(player.getLocation().getBlockZ())).replace("{UUID}", player.getUniqueId().toString());
            
            if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
                command = PlaceholderAPI.setPlaceholders(player, command);
            }
        }
        
        // Colour codes are applied after placeholder substitution, so codes that placeholders
        // insert are also translated.
        switch(this.commandType) {
        case BROADCAST:
            Bukkit.broadcastMessage(LocalUtils.colorize(command));
            break;
        case BROADCAST_SOUND:
            if(sound != null) {
                for(Player pl : Bukkit.getOnlinePlayers()) {
                    pl.playSound(pl.getLocation(), this.sound, this.volume, this.pitch);
                }
            }
            break;
        case BROADCAST_SOUND_WORLD:
            if(player != null && sound != null) {
                for(Player pl : player.getWorld().getPlayers()) {
                    pl.playSound(pl.getLocation(), this.sound, this.volume, this.pitch);
                }
            }
            break;
        case BROADCAST_WORLD:
            if(player != null) {
                command = LocalUtils.colorize(command);
                for(Player pl : player.getWorld().getPlayers()) {
                    pl.sendMessage(command);
                }
            }
            break;
        case CHAT:
            if(player != null) {
                player.chat(LocalUtils.colorize(command));
            }
            break;
        case CONSOLE:
            // Console commands run without needing a player, using the text as substituted above.
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), command);
            break;
        case MESSAGE:
            if(player != null) {
                player.sendMessage(LocalUtils.colorize(command));
            }
            break;
        case PLAYER:
            if(player != null) Bukkit.getServer().dispatchCommand(player, command);
            break;
        case SOUND:
            if(player != null && sound != null) {
                player.playSound(player.getLocation(), this.sound, this.volume, this.pitch);
            }
            break;
        default:
            break;
        }
    }
    
    public static enum CommandType {
        
        CHAT("[CHAT]"),CONSOLE("[CONSOLE]"),BROADCAST("[BROADCAST]"),BROADCAST_SOUND("[BROADCAST_SOUND]"),BROADCAST_SOUND_WORLD("[BROADCAST_SOUND_WORLD]"),BROADCAST_WORLD("[BROADCAST_WORLD]"),MESSAGE("[MESSAGE]"),PLAYER("[PLAYER]"),SOUND("[SOUND]");
        
        private String prefix;
        
        CommandType(String prefix){
            this.prefix = prefix;
        }
        
        /**
         * Prefixes are tried in declaration order with startsWith. Because each prefix includes
         * its closing bracket, "[BROADCAST]" does not match "[BROADCAST_SOUND]".
         */
        public static CommandType getCommandType(String command,CommandType fallback) {
            for(CommandType commandType : CommandType.values()) {
                if(command.startsWith(commandType.prefix)) {
                    return commandType;
                }
            }
            return fallback;
        }
        
        public static CommandType getCommandType(String command) {
            // A line with no recognised prefix is treated as a command run by the player.
            return getCommandType(command, CommandType.PLAYER);
        }
    }
}
