/*
 * Cancels hand-swap events while the player's UUID is in InteractListener's interactSet, so items
 * cannot switch hands during a backpack open.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class SwapHandListener implements Listener {
	private BetterBackpacks plugin;
	
	public SwapHandListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.reloadMessages();
	}

	public void reloadMessages() {
		this.plugin.getFiles().getConfig().get();
	}
	
	/**
	 * Events that are already cancelled are skipped.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onDrop(PlayerSwapHandItemsEvent event) {
		if(plugin.interactListener.interactSet.contains(event.getPlayer().getUniqueId())) {
			event.setCancelled(true);
		}
	}
	
}
