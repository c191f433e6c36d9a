/*
 * Loads the packaged jar into a fresh test server and checks three things: the plug-in enables,
 * bStats writes its config under the plugins folder, and no log line mentions relocation. Server
 * output goes into a byte buffer that is also the failure message, so a failed start shows what
 * the server printed.
 */
package com.selnebex.betterbackpacks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * The packaged jar, with bStats relocated into it, starts without the relocation check switched
 * off (run after packaging, by the failsafe plugin).
 */
class ShadedJarIT {
    @TempDir
    File dir;

    @Test
    void shadedJarStartsWithRelocatedMetrics() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Console console = new Console(dir, true, List.of(), new PrintStream(out, true));
        // The relative path resolves against the working directory, so the jar must already be
        // built there.
        console.loadJar(new File("target/BetterBackpacks.jar"));
        console.start();
        assertTrue(Bukkit.getPluginManager().isPluginEnabled("BetterBackpacks"), out.toString());
        assertTrue(new File(dir, "plugins/bStats/config.yml").isFile());
        assertFalse(out.toString().contains("relocated"), out.toString());
        console.stop();
    }
}
