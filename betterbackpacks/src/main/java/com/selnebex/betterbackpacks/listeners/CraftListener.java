/*
 * Turns a crafted backpack into a unique item after checking permissions. The result must be the
 * backpack material and carry the backpack NBT compound. A missing tier cancels the craft with an
 * error. After that, the tier permission and shift-clicking are checked, and a BackpackCraftEvent
 * lets other code cancel the craft or change the tier before the final item is built.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.api.events.BackpackCraftEvent;
import com.selnebex.betterbackpacks.others.Sounds;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;

public class CraftListener implements Listener {
	private BetterBackpacks plugin;
	
	public CraftListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
		reloadMessages();
	}
	
	public void reloadMessages() {
		plugin.getFiles().getConfig().get();
	
	}
	
	@EventHandler
	public void onCraft(CraftItemEvent event) {
		ItemStack result = event.getCurrentItem();
		if (result == null || result.getType() != plugin.backpackMaterial) {
			return;
		}
		
		NBTItem nbtItem = new NBTItem(event.getCurrentItem());
		if (!nbtItem.hasKey("betterbackpacks-backpack")) {
			return;
		}
		
		Player player = (Player) event.getWhoClicked();
		
		NBTCompound nbtCompound = nbtItem.getCompound("betterbackpacks-backpack");
		if (!nbtCompound.hasKey("betterbackpacks-backpack-tier")) {
			event.setCancelled(true);
			player.sendMessage(plugin.messages.unknownErrorCrafting);
			return;
		}
		
		int tier = nbtCompound.getInteger("betterbackpacks-backpack-tier");
		
		//Check permission if its not null
		if (plugin.permissions.tierPermission != null && !plugin.hasTierAllowed(player, tier)) {
			event.setCancelled(true);
			player.sendMessage(plugin.backpackCraftMessageMap.get(tier));
			player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
			return;
		}
		
		// Shift-click crafting is refused outright, so each craft yields exactly one backpack.
		if (event.isShiftClick()) {
			event.setCancelled(true);
			player.sendMessage(plugin.messages.cannotCraftMoreThanOneAtTheSameTime);
			player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
			return;
		}
		
		//BackpackCraftEvent
		BackpackCraftEvent craftEvent = new BackpackCraftEvent(player, tier);
		plugin.getServer().getPluginManager().callEvent(craftEvent);
		if (craftEvent.isCancelled()) {
			event.setCancelled(true);
			return;
		}
		
		// The template for the event's tier is used when the map has one; otherwise the crafted
		// item's own NBT is used. For example, if a listener changed tier 2 to 3 and tier 3 is
		// mapped, the player gets the tier 3 item.
		NBTItem toGet = plugin.backpacksMap.getOrDefault(craftEvent.getTier(), nbtItem);
		NBTCompound compound;
		if (toGet.hasKey("betterbackpacks-backpack")) {
			compound = toGet.getCompound("betterbackpacks-backpack");
		} else {
			// A template without the compound gets one created and tagged with the event's tier.
			compound = toGet.addCompound("betterbackpacks-backpack");
			compound.setInteger("betterbackpacks-backpack-tier", craftEvent.getTier());
		}
		// Each craft gets a fresh random UUID, which CloseListener later compares with the open
		// holder's UUID.
		compound.setString("betterbackpacks-backpack-uuid", UUID.randomUUID().toString());
		event.setCurrentItem(toGet.getItem());
		player.playSound(player.getLocation(), plugin.sounds.PICKUP, 1F, 1F);
	}
}
