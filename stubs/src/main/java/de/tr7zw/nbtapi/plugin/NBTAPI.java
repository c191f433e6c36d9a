// Stand-in for the NBT-API plug-in's main class (de.tr7zw.nbtapi.plugin.NBTAPI): its presence is what the plug-in
// checks; the API itself (de.tr7zw.nbtapi) works on the stand-in items directly.
package de.tr7zw.nbtapi.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public class NBTAPI extends JavaPlugin {
}
