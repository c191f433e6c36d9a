package com.selnebex.betterbackpacks;

import de.tr7zw.nbtapi.NBTItem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the stand-in server with the plug-in from the test classpath for each test; lines are run
 * through the stand-in's console as a person would type them.
 */
abstract class ServerTest {
    @TempDir
    File dir;
    Console console;
    BetterBackpacks plugin;

    /** The stand-in server plug-ins switched on, as with the console's --with option. */
    List<String> with() {
        return List.of();
    }

    @BeforeEach
    void startServer() throws IOException {
        console = new Console(dir, true, with(), new PrintStream(OutputStream.nullOutputStream()));
        console.loadFromClasspath();
        console.start();
        plugin = BetterBackpacks.getInstance();
    }

    @AfterEach
    void stopServer() {
        if (!console.isStopped()) console.stop();
    }

    /** Runs each line and returns all they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(console.run(line));
        return out.toString();
    }

    Player player(String name) {
        return Bukkit.getPlayer(name);
    }

    ItemStack held(String name) {
        return player(name).getInventory().getItemInMainHand();
    }

    /** The backpack compound of an item's NBT. */
    static de.tr7zw.nbtapi.NBTCompound backpack(ItemStack item) {
        return new NBTItem(item).getCompound("betterbackpacks-backpack");
    }
}
