/*
 * Saves a backpack's contents back into the held item when a type 3 backpack inventory closes.
 * While this runs, the player's UUID sits in the interact listener's interactSet. The held item
 * must be the backpack whose stored UUID matches the holder's. If it is, its tier and
 * Base64-serialised contents are written into its NBT, the item is put back in hand and a
 * BackpackCloseEvent fires. The set entry is removed at once on any mismatch, or ten ticks after a
 * successful save.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.api.events.BackpackCloseEvent;
import com.selnebex.betterbackpacks.others.BackpackHolder;
import com.selnebex.betterbackpacks.others.Sounds;
import com.selnebex.betterbackpacks.utils.Base64Serialization;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class CloseListener implements Listener {
	private BetterBackpacks plugin;
	
	public CloseListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
	
	}
	
	@EventHandler
	public void onClose(InventoryCloseEvent event) {
		if (event.getInventory().getHolder() instanceof BackpackHolder) {
			BackpackHolder holder = (BackpackHolder) event.getInventory().getHolder();
			if (holder.getType() == 3) {
				// This is added first so that DropListener cancels this player's item drops until
				// the entry is removed.
				plugin.interactListener.interactSet.add(event.getPlayer().getUniqueId());
				// Selecting the hotbar slot the backpack was opened from makes the hand read below
				// return that slot's item.
				event.getPlayer().getInventory().setHeldItemSlot(holder.getHotBarSlot());
				
				ItemStack item;
				if (plugin.getPluginUtils().isV1_8()) {
					item = event.getPlayer().getItemInHand();
				} else {
					item = event.getPlayer().getInventory().getItemInMainHand();
				}
				
				// Every early return below clears interactSet.
				if (item == null || item.getType() != plugin.backpackMaterial) {
					plugin.interactListener.interactSet.remove(event.getPlayer().getUniqueId());
					return;
				}
				
				NBTItem nbtItem = new NBTItem(item);
				if (!nbtItem.hasKey("betterbackpacks-backpack")) {
					plugin.interactListener.interactSet.remove(event.getPlayer().getUniqueId());
					return;
				}
				
				NBTCompound nbtCompound = nbtItem.getCompound("betterbackpacks-backpack");
				if (!nbtCompound.hasKey("betterbackpacks-backpack-uuid")) {
					plugin.interactListener.interactSet.remove(event.getPlayer().getUniqueId());
					return;
				}
				
				String uuid = nbtCompound.getString("betterbackpacks-backpack-uuid");
				// If the backpack in hand has a different UUID, the inventory is not written into
				// it.
				if (!holder.getBackpackUUID().equals(uuid)) {
					plugin.interactListener.interactSet.remove(event.getPlayer().getUniqueId());
					return;
				}
				
				Player player = (Player) event.getPlayer();
				
				// The tier is the row count: a 27-slot inventory stores 3, and a 54-slot one
				// stores 6.
				nbtCompound.setInteger("betterbackpacks-backpack-tier", event.getView().getTopInventory().getSize() / 9);
				nbtCompound.setByteArray("betterbackpacks-backpack-content", Base64Serialization.toBase64(event.getView().getTopInventory(), holder));
				
				player.playSound(player.getLocation(), plugin.sounds.CHEST_CLOSE, 1F, 1F);
				
				// getItem returns the stack with the NBT changes applied. The amount is forced to
				// 1, so only a single item carries these contents.
				item = nbtItem.getItem();
				if (item.getAmount() != 1) {
					item.setAmount(1);
				}
				// The held slot is set again around the write, so the item lands in the slot the
				// backpack was opened from.
				event.getPlayer().getInventory().setHeldItemSlot(holder.getHotBarSlot());
				if (plugin.getPluginUtils().isV1_8()) {
					player.setItemInHand(item);
				} else {
					player.getInventory().setItemInMainHand(item);
				}
				event.getPlayer().getInventory().setHeldItemSlot(holder.getHotBarSlot());
				
				BackpackCloseEvent closeEvent = new BackpackCloseEvent(player, uuid);
				plugin.getServer().getPluginManager().callEvent(closeEvent);
				
				// The entry is kept for ten ticks after the save, so drops stay blocked briefly
				// after closing.
				Bukkit.getScheduler().runTaskLater(plugin, () -> plugin.interactListener.interactSet.remove(event.getPlayer().getUniqueId()), 10L);
				return;
			}
		}
	}
}
