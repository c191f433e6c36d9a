// Stand-in for the ProtocolLib plug-in's main class; the work is in ProtocolLibrary.
package com.comphenix.protocol;

import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLib extends JavaPlugin {
}
