/*
 * Handles right-clicks with items of the plugin's backpack material. Items carrying the backpack
 * NBT compound open as an inventory after a series of checks, while skin and upgrade items only
 * have the click cancelled. A player's UUID in interactSet works as a short lock: it is added
 * before the checks, removed on each failure path, and removed 10 ticks after a successful open,
 * and a click while locked gets a cooldown message. A backpack's inventory is rebuilt from stored
 * content bytes, or created empty from its tier, with a cancellable BackpackOpenEvent fired before
 * it opens. canUseBackpack applies WorldGuard region flags.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.api.events.BackpackOpenEvent;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.WorldGuardWrapper;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag.IWrappedFlag;
import com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag.WrappedState;
import com.selnebex.betterbackpacks.others.BackpackHolder;
import com.selnebex.betterbackpacks.others.Sounds;
import com.selnebex.betterbackpacks.utils.Base64Serialization;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;

public class InteractListener implements Listener {
	private BetterBackpacks plugin;
	/**
	 * Public because SwapHandListener reads it to block hand swaps while a player is locked here.
	 */
	public HashSet<UUID> interactSet;
	
	/**
	 * Constructing the listener also registers it with the plugin manager, so no separate
	 * registration call is needed.
	 */
	public InteractListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.interactSet = new HashSet<>();
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.reloadMessages();
	}

	public void reloadMessages() {
		this.plugin.getFiles().getConfig().get();
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		if(event.hasItem() && (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)
				&& event.getItem().getType() == plugin.backpackMaterial) {
			NBTItem item = new NBTItem(event.getItem(), true);
			if(item.hasKey("betterbackpacks-backpack")) {
				// A second click inside the lock window is refused and cancelled without touching
				// the set, so the pending timed removal still releases it.
				if(interactSet.contains(event.getPlayer().getUniqueId())) {
					event.getPlayer().sendMessage(plugin.messages.cooldownMessage);
					event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
					event.setCancelled(true);
					return;
				}
				// The lock is taken before any check, so every early return below must remove it
				// again.
				interactSet.add(event.getPlayer().getUniqueId());
				// Cancelled up front so the vanilla right-click action never runs for a backpack,
				// even when a later check refuses to open it.
				event.setCancelled(true);
				// Skipped on 1.8, which has no off hand, so getHand is only consulted where an
				// off-hand click is possible.
				if (!plugin.getPluginUtils().isV1_8() && event.getHand() != EquipmentSlot.HAND) {
					interactSet.remove(event.getPlayer().getUniqueId());
					event.getPlayer().sendMessage(plugin.messages.onlyMainHand);
					event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
					return;
				}
				// A null permission means no permission is required.
				if(plugin.permissions.usePermission != null && !event.getPlayer().hasPermission(plugin.permissions.usePermission)) {
					interactSet.remove(event.getPlayer().getUniqueId());
					event.getPlayer().sendMessage(plugin.messages.backpackUseNoPermission);
					event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
					return;
				}
				if(plugin.disabledWorlds.contains(event.getPlayer().getWorld().getName())) {
					interactSet.remove(event.getPlayer().getUniqueId());
					event.getPlayer().sendMessage(plugin.messages.disabledWorld);
					event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
					return;
				}
				if(!canUseBackpack(event.getPlayer())) {
					// An empty configured message suppresses both the message and the sound, but
					// the player is still refused.
					if(!plugin.messages.worldGuardDisabledRegion.isEmpty()) {
						event.getPlayer().sendMessage(plugin.messages.worldGuardDisabledRegion);
						event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
					}
					interactSet.remove(event.getPlayer().getUniqueId());
					return;
				}
				// Only a single backpack may be opened; a stack of several would share one set of
				// NBT data.
				if(event.getItem().getAmount() == 1) {
					NBTCompound compound = item.getCompound("betterbackpacks-backpack");
					if(compound.hasKey("betterbackpacks-backpack-uuid")) {
						// The slot is stored in the holder and re-selected after opening, which
						// keeps the backpack under the player's selected hotbar slot.
						int heldItemSlot = event.getPlayer().getInventory().getHeldItemSlot();
						if(compound.hasKey("betterbackpacks-backpack-content")) {
							byte[] byteArray = compound.getByteArray("betterbackpacks-backpack-content");
							ItemMeta itemMeta = event.getItem().getItemMeta();
							// The inventory title is the item's custom name, or the configured
							// default title when it has none.
							String t = itemMeta.hasDisplayName() ? itemMeta.getDisplayName() : plugin.messages.backpackTitle;
							Inventory inv;
							if(compound.hasKey("betterbackpacks-backpack-tier")) {
								int tier = compound.getInteger("betterbackpacks-backpack-tier");
								inv = Base64Serialization.fromBase64(byteArray, event.getPlayer().getUniqueId(), t, tier, heldItemSlot);
							}else {
								inv = Base64Serialization.fromBase64(byteArray, event.getPlayer().getUniqueId(), t, heldItemSlot);
							}
							// A null result from deserialization aborts with error code ALP-2
							// substituted into the {CODE} placeholder.
							if(inv == null) {
								interactSet.remove(event.getPlayer().getUniqueId());
								event.getPlayer().sendMessage(plugin.messages.useUnknownError.replace("{CODE}", "ALP-2"));
								event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
								return;
							}
							// Fired only after the inventory was rebuilt, so a listener that
							// cancels it stops the open but not the deserialization.
							BackpackOpenEvent openEvent = new BackpackOpenEvent(event.getPlayer(), compound.getString("betterbackpacks-backpack-uuid"));
							this.plugin.getServer().getPluginManager().callEvent(openEvent);
							if(openEvent.isCancelled()) {
								interactSet.remove(event.getPlayer().getUniqueId());
								return; // Cancelled event
							}
							event.getPlayer().openInventory(inv);
							event.getPlayer().getInventory().setHeldItemSlot(heldItemSlot);
							event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.CHEST_OPEN, 1F, 1F);
							// 10 ticks is half a second at the normal 20 ticks per second; this
							// delayed removal ends the lock for successful opens.
							Bukkit.getScheduler().runTaskLater(this.plugin, ()->{
								interactSet.remove(event.getPlayer().getUniqueId());
							}, 10L);
						}else {
							// A backpack with a tier but no stored content gets a fresh empty
							// inventory.
							if(compound.hasKey("betterbackpacks-backpack-tier")) {
								BackpackOpenEvent openEvent = new BackpackOpenEvent(event.getPlayer(), compound.getString("betterbackpacks-backpack-uuid"));
								this.plugin.getServer().getPluginManager().callEvent(openEvent);
								if(openEvent.isCancelled()) {
									interactSet.remove(event.getPlayer().getUniqueId());
									return; // Cancelled event
								}
								int tier = compound.getInteger("betterbackpacks-backpack-tier");
								String backpackUuid = compound.getString("betterbackpacks-backpack-uuid");
								ItemMeta i = event.getItem().getItemMeta();
								String t = i.hasDisplayName() ? i.getDisplayName() : plugin.messages.backpackTitle;
								// The size is one row of 9 per tier, for example tier 3 gives 27
								// slots.
								Inventory inv = Bukkit.createInventory(new BackpackHolder(event.getPlayer().getUniqueId(),backpackUuid,-1,0,-1,0,heldItemSlot), tier * 9, LocalUtils.fixInventoryTitle(t));
								// Slots 0 and 8 are the two ends of the first row.
								inv.setItem(0, plugin.emptyTank);
								inv.setItem(8, plugin.emptyTank);
								event.getPlayer().openInventory(inv);
								event.getPlayer().getInventory().setHeldItemSlot(heldItemSlot);
								event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.CHEST_OPEN, 1F, 1F);
								Bukkit.getScheduler().runTaskLater(this.plugin, ()->{
									interactSet.remove(event.getPlayer().getUniqueId());
								}, 10L);
							}else {
								// Neither content nor tier is present, so the backpack cannot be
								// built and error code ALP-3 is reported.
								interactSet.remove(event.getPlayer().getUniqueId());
								String errorCode = "ALP-3";
								interactSet.remove(event.getPlayer().getUniqueId());
								event.getPlayer().sendMessage(plugin.messages.useUnknownError.replace("{CODE}", errorCode));
								event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
							}
						}
					}else {
						// A backpack compound without its UUID key is reported as corrupted.
						interactSet.remove(event.getPlayer().getUniqueId());
						event.getPlayer().sendMessage(plugin.messages.corruptedBackpack);
						event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
					}
				}else {
					interactSet.remove(event.getPlayer().getUniqueId());
					event.getPlayer().sendMessage(plugin.messages.cannotStacked);
					event.getPlayer().playSound(event.getPlayer().getLocation(), plugin.sounds.ANVIL_LAND, 1F, 1F);
				}
			}else if(item.hasKey("betterbackpacks-skin")) {
				event.setCancelled(true);
			}else if(item.hasKey("betterbackpacks-upgrade")) {
				event.setCancelled(true);
			}
		}
	}
	
	/**
	 * Returns true when WorldGuard support is off or the player stands in no region. Inside a
	 * region it looks for the applicable flag named betterbackpacks-can-use-backpack and returns
	 * true only for ALLOW. When there are no applicable flags, the flag is absent, or its value is
	 * not a WrappedState, it returns defaultFlagIfNotSelected.
	 */
	public boolean canUseBackpack(Player player) {
		if (plugin.worldGuardSupport) {
			IWrappedFlag flag = null;
			WrappedState state = null;
			if(!WorldGuardWrapper.getInstance().getRegions(player.getLocation()).isEmpty()) {
				Map<IWrappedFlag<?>, Object> flagSet = WorldGuardWrapper.getInstance().queryApplicableFlags(player, player.getLocation());
				if(!flagSet.isEmpty()) {
					// Look for the backpack flag among the applicable flags
					for(Map.Entry<IWrappedFlag<?>, Object> iterator : flagSet.entrySet()) {
						// Debug output is broadcast to every online player.
						if(plugin.debugMode)Bukkit.broadcastMessage("§c["+player.getName()+"] §bChecking flag '"+iterator.getKey().getName()+"' with value: §6"+iterator.getValue().toString());
						if(!iterator.getKey().getName().equals("betterbackpacks-can-use-backpack"))continue;
						flag = iterator.getKey();
						// A matching flag whose value is not a WrappedState falls back to the
						// configured default.
						if(!(iterator.getValue() instanceof WrappedState))return plugin.defaultFlagIfNotSelected;
						state = (WrappedState) iterator.getValue();
						break;
					}
					if(state == null) {
						if(plugin.debugMode)Bukkit.broadcastMessage("§c["+player.getName()+"] §eValue of '"+"betterbackpacks-can-use-backpack"+"' flag is: §a"+state);
						return plugin.defaultFlagIfNotSelected;
					}
					if(plugin.debugMode)Bukkit.broadcastMessage("§c["+player.getName()+"] §eValue of '"+"betterbackpacks-can-use-backpack"+"' flag is: §a"+state+" §eName: §a"+flag.getName()+" §etoString: §a"+flag.toString()+" §2Class name: §b"+state.getClass().getName());
					// Any state other than ALLOW, such as DENY, refuses use.
					return state == WrappedState.ALLOW;
				}else {
					if(plugin.debugMode)Bukkit.broadcastMessage("§c["+player.getName()+"] §eValue of '"+"betterbackpacks-can-use-backpack"+"' flag is: §a"+state+" §cNo flags selected specified for the regions.");
					return plugin.defaultFlagIfNotSelected;
				}
			}
			return true;
		}
		return true;
	}

}
