/*
 * Checks the plug-in's life cycle on the server that ServerTest starts: the five YAML files it
 * writes, the sizes of its loaded maps, its help text under the command and its alias, and that
 * stopping the console disables it. A second test edits config.yml while the server is stopped,
 * then restarts it to show that missing keys come back and set values are kept. A third starts a
 * fresh Console with captured output and expects a missing-NBTAPI message and a disabled plug-in.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import standin.Console;

class StartupTest extends ServerTest {
    @Test
    void startsWritesItsFilesAndStops() {
        File folder = new File(dir, "plugins/BetterBackpacks");
        for (String file : List.of("config.yml", "backpacks.yml", "items.yml", "skins.yml", "new_skins.yml")) {
            assertTrue(new File(folder, file).isFile(), file);
        }
        assertTrue(plugin.isEnabled());
        // These counts match the default files just written, so adding or removing a default entry
        // changes them.
        assertEquals(6, plugin.backpacksMap.size());
        assertEquals(3, plugin.skinsMap.size());
        assertEquals(8, plugin.upgradesMap.size());
        assertEquals(5, plugin.tanksMap.size());
        // bStats was started through the plug-in's Metrics
        assertTrue(new File(dir, "plugins/bStats/config.yml").isFile());
        assertTrue(run("bbp").contains("/betterbackpacks give <player> <tier>"));
        assertTrue(run("bbp").equals(run("bbackpacks")));
        console.stop();
        assertFalse(plugin.isEnabled());
    }

    @Test
    void addsMissingConfigKeysAndKeepsSetValues() throws IOException {
        console.stop();
        File config = new File(dir, "plugins/BetterBackpacks/config.yml");
        YamlConfiguration before = YamlConfiguration.loadConfiguration(config);
        before.set("Messages.Reloaded", "&aReloaded it");
        // Setting a path to null removes it from the YAML, so both sections are missing at the
        // next start.
        before.set("Messages.Help", null);
        before.set("Options.Aliases", null);
        before.save(config);

        startServer();
        YamlConfiguration after = YamlConfiguration.loadConfiguration(config);
        assertEquals("&aReloaded it", after.getString("Messages.Reloaded"));
        assertTrue(after.contains("Options.Aliases"));
        assertTrue(after.contains("Messages.Help.Admin"));
        assertTrue(run("bbp reload").contains("Reloaded it"));
    }

    @Test
    void disablesItselfWithoutNbtApi() throws IOException {
        console.stop();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The new Console replaces the field, using its own folder and an auto-flushing
        // PrintStream into out, so the startup log can be searched.
        console = new Console(new File(dir, "other"), false, List.of(), new PrintStream(out, true));
        console.loadFromClasspath();
        console.start();
        assertTrue(out.toString().contains("This plugin requires NBTAPI"));
        assertFalse(Bukkit.getPluginManager().isPluginEnabled("BetterBackpacks"));
    }
}
