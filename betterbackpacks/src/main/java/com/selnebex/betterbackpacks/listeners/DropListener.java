/*
 * Cancels item drops by any player whose UUID is in the interact listener's interactSet.
 * CloseListener fills that set while saving a backpack and keeps the entry for ten ticks
 * afterwards.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

public class DropListener implements Listener {
	private BetterBackpacks plugin;
	
	public DropListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
		plugin.getFiles().getConfig().get();
	
	}
	
	@EventHandler(ignoreCancelled = true)
	public void onDrop(PlayerDropItemEvent event) {
		if (plugin.interactListener.interactSet.contains(event.getPlayer().getUniqueId())) {
			event.setCancelled(true);
		}
	}
}
