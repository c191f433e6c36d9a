/*
 * Closes a player's type 3 backpack inventory when the player takes damage. This happens only
 * while Options.Close-on-damage is true, which is its default. reloadMessages registers or
 * unregisters the listener to follow the setting, and the constructor relies on it for the first
 * registration.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.others.BackpackHolder;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class DamageListener implements Listener {
	private BetterBackpacks plugin;
	/**
	 * Tracks registration so repeated reloads neither register the handler twice nor unregister it
	 * when it is absent.
	 */
	private boolean registered = false;
	private final String RESPECT_MY_WORK = "%%__USER__%%";
	
	public DamageListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		reloadMessages();
	}
	
	public void reloadMessages() {
		FileConfiguration configuration = plugin.getFiles().getConfig().get();
		if (configuration.getBoolean("Options.Close-on-damage", true)) {
			if (!registered) {
				this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
				registered = true;
			}
		} else {
			if (registered) {
				EntityDamageEvent.getHandlerList().unregister(this);
				registered = false;
			}
		}
	}
	
	/**
	 * Damage already cancelled by another handler leaves the inventory open.
	 */
	@EventHandler(ignoreCancelled = true)
	public void onDamage(EntityDamageEvent event) {
		if (event.getEntity() instanceof Player) {
			Player player = (Player) event.getEntity();
			if (player.getOpenInventory().getTopInventory().getHolder() instanceof BackpackHolder) {
				if (((BackpackHolder)player.getOpenInventory().getTopInventory().getHolder()).getType() == 3) {
					player.closeInventory();
				}
			}
		}
	}
}
