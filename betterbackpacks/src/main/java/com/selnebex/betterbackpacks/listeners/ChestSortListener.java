/*
 * Stops ChestSort from sorting while a player's open top inventory belongs to a backpack holder of
 * any type, and tells the player through the action bar. The constructor registers the listener,
 * so creating the object is enough to activate it.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.others.BackpackHolder;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.jeff_media.chestsort.api.ChestSortEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class ChestSortListener implements Listener {
	private BetterBackpacks plugin;
	
	public ChestSortListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
	
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void onChestSort(ChestSortEvent event) {
		// Only players get the message and the cancellation; other sorters are left alone.
		if (event.getPlayer() instanceof Player) {
			Player player = (Player) event.getPlayer();
			if (player.getOpenInventory().getTopInventory().getHolder() instanceof BackpackHolder) {
				LocalUtils.sendActionBar(plugin, player, plugin.messages.sortingDisabled);
				event.setCancelled(true);
			}
		}
	}
}
