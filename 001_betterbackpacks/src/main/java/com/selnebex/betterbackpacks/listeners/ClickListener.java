/*
 * Handles every click made while a BackpackHolder inventory is open, and picks the behaviour from
 * the holder's integer type. Types 0, 1 and 2 are menus. Their clicks are cancelled and turned
 * into actions: opening tier recipe views, browsing unique backpacks, and giving admins backpack
 * items stamped with a fresh random UUID. Type 3 is an opened backpack, and only the player
 * recorded as its opener may act in it. For that player, number-key swaps are refused and backpack
 * items are kept out, while raw slots 0 and 8 work as two liquid tanks filled or drained with the
 * cursor item. Each tank change first fires a cancellable BackpackTankUseEvent, then writes type
 * and level into the shared holder and redraws the slot from plugin.tanksMap.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.api.events.BackpackTankUseEvent;
import com.selnebex.betterbackpacks.enums.TankType;
import com.selnebex.betterbackpacks.others.BackpackHolder;
import com.selnebex.betterbackpacks.others.NbtTag;
import com.selnebex.betterbackpacks.others.TierBackpack;
import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Building an instance is enough to start receiving clicks, because the constructor registers it
 * with the plugin manager; a second instance would register a second listener and handle each
 * click twice.
 */
public class ClickListener implements Listener{

	/**
	 * Owning plugin; supplies permissions, sounds, messages, the backpack material and the recipe,
	 * tier and tank maps read on every click.
	 */
	private BetterBackpacks plugin;
	/**
	 * True when the server version weight is at least that of v1_15; every honey branch below
	 * checks it first.
	 */
	private boolean honeyAllowed;
	/**
	 * Honey bottle material found by name when honeyAllowed is true, otherwise GLASS; each
	 * comparison against it sits behind a honeyAllowed test, so GLASS is never matched as honey.
	 */
	private Material HONEY_BOTTLE;
	
	public ClickListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);
		// Compares numeric version weights, so any version ranked at or above v1_15 enables the
		// honey tank.
		honeyAllowed = plugin.getPluginUtils().getServerVersion().getWeight() >= AlonsoUtils.ServerVersion.v1_15.getWeight();
		// The lookup by name runs only when honeyAllowed is true; older servers get GLASS without
		// calling findMaterial.
		HONEY_BOTTLE = honeyAllowed ? LocalUtils.findMaterial("HONEY_BOTTLE") : Material.GLASS;
		reloadMessages();
	}
	
	/**
	 * Called once from the constructor; it fetches the config through plugin.getFiles() and keeps
	 * nothing from it in this class.
	 */
	public void reloadMessages() {
		plugin.getFiles().getConfig().get();
	}
	
	/**
	 * e.getInventory() is the top inventory of the view, so clicks in the player's own lower
	 * inventory also reach this code while a backpack is open, which the type 3 nesting check
	 * relies on. Clicks under any other holder are ignored.
	 */
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if(e.getInventory().getHolder() instanceof BackpackHolder) {
			BackpackHolder backpackHolder = (BackpackHolder)e.getInventory().getHolder();
			// The cast assumes the clicker is a Player.
			Player player = (Player) e.getWhoClicked();
			// Type 0 menu: the click is cancelled before any slot test, so no item can be taken
			// out whatever slot is hit.
			if(backpackHolder.getType() == 0) {
				e.setCancelled(true);
				// Raw slot 1 only closes the view.
				if(e.getRawSlot() == 1) {
					player.closeInventory();
				}else if(e.getRawSlot() == 33){
					// Admin-only, and the item in raw slot 33 must exist and be of the backpack
					// material; clicks on that slot by anyone else, or on a different item there,
					// do nothing beyond the cancel.
					if(player.hasPermission(plugin.permissions.adminPermission) && e.getCurrentItem() != null && e.getCurrentItem().getType() == plugin.backpackMaterial) {
						int tier = backpackHolder.getTier();
						
						NBTItem nbtItem = new NBTItem(e.getCurrentItem());
						// An item that already carries the BACKPACK compound keeps its stored tier
						// and only gets a new UUID, so each handed-out item is a separate backpack
						// identity.
						if(nbtItem.hasKey(NbtTag.BACKPACK)) {
							NBTCompound backCompound = nbtItem.getCompound(NbtTag.BACKPACK);
							String newUUID = UUID.randomUUID().toString();
							backCompound.setString(NbtTag.BACKPACK_UUID, newUUID);
						}else {
							// Without the compound, it is created with the tier recorded in the
							// holder plus a new random UUID.
							NBTCompound backCompound = nbtItem.addCompound(NbtTag.BACKPACK);
							backCompound.setInteger(NbtTag.BACKPACK_TIER, tier);
							String newUUID = UUID.randomUUID().toString();
							backCompound.setString(NbtTag.BACKPACK_UUID, newUUID);
						}
						
						// getItem() is taken after all NBT writes so the item given to the admin
						// carries them; the experience-orb sound confirms it.
						player.getInventory().addItem(nbtItem.getItem());
						player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
					}
				}else if (e.getRawSlot() >= 2 && e.getRawSlot() <= 7){
					// Raw slots 2 to 7 map to tiers 1 to 6 by subtracting one, e.g., slot 4 gives
					// tier 3.
					int tier = e.getRawSlot()-1;
					// Opening needs both a recipe inventory for that tier and the player's
					// permission for it; missing either sends the tier's recipe message and the
					// anvil sound instead.
					if(plugin.backpacksRecipesMap.containsKey(tier) && plugin.hasTierAllowed(player, tier)) {
						player.openInventory(plugin.backpacksRecipesMap.get(tier));
					}else {
						player.sendMessage(plugin.backpackRecipeMessageMap.get(tier));
						player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
					}
				}
			}else if(backpackHolder.getType() == 1) {
				// Type 1 lists unique backpacks; clicks are cancelled, and with uniqueBackpacks
				// switched off the view is simply closed with the anvil sound.
				e.setCancelled(true);
				if(!plugin.uniqueBackpacks) {
					player.closeInventory();
					player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
					return;
				}
				// uniqueBackpacksMap is keyed by raw slot; an admin hitting a mapped slot gets
				// this view replaced by the unique-tier view for the mapped value. Other slots, or
				// non-admins, get only the cancel.
				if(plugin.uniqueBackpacksMap.containsKey(e.getRawSlot()) && player.hasPermission(plugin.permissions.adminPermission)) {
					player.closeInventory();
					plugin.openUniqueTierGUI(player, plugin.uniqueBackpacksMap.get(e.getRawSlot()));
					player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
				}
			}else if(backpackHolder.getType() == 2) {
				// Type 2 is admin-only: a player without adminPermission is closed out with the
				// anvil sound before any slot is read.
				e.setCancelled(true);
				if(!player.hasPermission(plugin.permissions.adminPermission)) {
					player.closeInventory();
					player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
					return;
				}
				// Raw slot 10 goes back to the unique backpack list held in
				// plugin.uniqueInventory.
				if(e.getRawSlot() == 10) {
					player.closeInventory();
					player.openInventory(plugin.uniqueInventory);
					player.playSound(player.getLocation(), plugin.sounds.CLICK_OFF, 1, 1);
				}else if(e.getRawSlot() >= 11 && e.getRawSlot() <= 16) {
					player.closeInventory();
					// firstEmpty() returns -1 when no inventory slot is free; the view is already
					// closed, so a full inventory only hears the anvil sound and no item is made.
					if(player.getInventory().firstEmpty() == -1) {
						player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
					}else {
						// Raw slots 11 to 16 map to tiers 1 to 6 by subtracting ten, e.g., slot 13
						// gives tier 3.
						int tier = e.getRawSlot()-10;
						
						// Backpack custom recreation
						ItemStack itemStack = backpackHolder.getNbtItem().getItem();
				        // The base item comes from the NBT item stored in the holder, and its
				        // display name and lore are then overwritten from the chosen tier's
				        // TierBackpack.
				        ItemMeta itemMeta = itemStack.getItemMeta();
				        
				        TierBackpack tierBackpack = plugin.tierBackpacksMap.get(tier);
				        itemMeta.setDisplayName(tierBackpack.getDisplayname());
				        itemMeta.setLore(tierBackpack.getLore());
				        
				        itemStack.setItemMeta(itemMeta);
				        
				        // Meta is set on the stack before it is wrapped, so the NBT edits below
				        // sit on top of the new name and lore.
				        NBTItem backpackItem = new NBTItem(itemStack);
				        
						// Tier and a fresh random UUID are written, so each click in this menu
						// yields a separate backpack.
						NBTCompound backpackCompound = backpackItem.addCompound(NbtTag.BACKPACK);
						backpackCompound.setInteger(NbtTag.BACKPACK_TIER, tier);
						backpackCompound.setString(NbtTag.BACKPACK_UUID, UUID.randomUUID().toString());

						// The free slot was checked above, so this addItem has room for the single
						// new backpack.
						player.getInventory().addItem(backpackItem.getItem());
						
						player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
					}
				}
			}else if(backpackHolder.getType() == 3) {
				// Type 3 is an opened backpack; the holder records who opened it, and clicks from
				// anyone else are cancelled in the matching else branch.
				if(player.getUniqueId().equals(backpackHolder.getOpener())) {
					// Number-key swaps by the opener are refused outright; the action-bar notice
					// is sent only when cannotNumberKey is configured, the anvil sound plays
					// either way.
					if(e.getClick() == ClickType.NUMBER_KEY) {
						if(plugin.messages.cannotNumberKey != null) {
							LocalUtils.sendActionBar(plugin, player, plugin.messages.cannotNumberKey);
						}
						player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
						e.setCancelled(true);
						return;
					}
					// Raw slot 0 is the left tank. The click is cancelled so the tank display item
					// cannot be picked up, and the tank code below makes every change itself.
					if(e.getRawSlot() == 0) {
						e.setCancelled(true);
						// A null tankLeftPermission means no restriction; otherwise holding either
						// it or adminPermission lets the player use the tank.
						if(plugin.permissions.tankLeftPermission != null
								&& !player.hasPermission(plugin.permissions.tankLeftPermission)
								&& !player.hasPermission(plugin.permissions.adminPermission)) {
							player.sendMessage(plugin.messages.tankLeftUseNoPermission);
							player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
							return;
						}
					}else if(e.getRawSlot() != 8){
						// Prevent putting a backpack inside itself (or any backpack when nesting is disabled)
						if(e.getClickedInventory() != null && e.getClickedInventory().getHolder() instanceof Player) {
							// Reached only when the clicked inventory belongs to the player. The
							// item under the click is checked by material first, so NBT is read
							// only for items of the backpack material.
							ItemStack clickedItemStack = e.getCurrentItem();
							if(clickedItemStack != null && clickedItemStack.getType() == plugin.backpackMaterial) {
								NBTItem nbtItem = new NBTItem(clickedItemStack);
								if(nbtItem.hasKey(NbtTag.BACKPACK)){
									// With backpackception on, backpacks may be nested and only
									// the item whose UUID equals this holder's backpack is
									// blocked. With it off, any item carrying the BACKPACK
									// compound is blocked.
									if(plugin.backpackception) {
										NBTCompound backCompound = nbtItem.getCompound(NbtTag.BACKPACK);
										if(backCompound.hasKey(NbtTag.BACKPACK_UUID)) {
											String backpackUUID = backCompound.getString(NbtTag.BACKPACK_UUID);
											// An item whose compound lacks BACKPACK_UUID, or holds
											// another UUID, is let through.
											if(backpackHolder.getBackpackUUID().equals(backpackUUID)) {
												e.setCancelled(true);
											}
										}
									}else {
										e.setCancelled(true);
									}
								}
							}
						}
						// Every slot other than 0 and 8 returns here, so only the two tanks reach
						// the code below; clicks not cancelled above go ahead as normal inventory
						// moves.
						return;
					}else {
						// Raw slot 8 is the right tank, gated like the left one but by
						// tankRightPermission or adminPermission.
						e.setCancelled(true);
						if(plugin.permissions.tankRightPermission != null
								&& !player.hasPermission(plugin.permissions.tankRightPermission)
								&& !player.hasPermission(plugin.permissions.adminPermission)) {
							player.sendMessage(plugin.messages.tankRightUseNoPermission);
							player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
							return;
						}
					}
					// Fill or empty the clicked tank with the cursor item
					ItemStack cursorItemStack = e.getCursor();
					// A null or AIR cursor does nothing further; the click stays cancelled, so the
					// tank display is untouched.
					if(cursorItemStack != null && cursorItemStack.getType() != Material.AIR) {
						// Slot 0 reads the first tank, and the only other slot reaching here, 8,
						// reads the second. Type codes used below: -1 empty, 0 water, 1 lava, 2
						// milk, 3 honey. Levels run 1 to 6 while filled and 0 when empty.
						int tankType = e.getRawSlot() == 0 ? backpackHolder.getFirstTankType() : backpackHolder.getSecondTankType();
						int tankLevel = e.getRawSlot() == 0 ? backpackHolder.getFirstTankLevel() : backpackHolder.getSecondTankLevel();
						boolean isLeftTank = e.getRawSlot() == 0;
						// An empty tank accepts one full container of any kind and becomes that
						// kind at level 1. An empty bucket or bottle matches no branch here and
						// does nothing.
						if(tankType == -1) {
							// Empty. Empty to one.
							if(cursorItemStack.getAmount() > 0) {
								// Each branch fires the event first and returns if it is
								// cancelled, before the cursor or holder is touched, so a
								// cancelled event leaves everything as it was. The event gets
								// levels 0 and 1 here.
								if(cursorItemStack.getType() == Material.WATER_BUCKET) {
									// Calling a backpack tank use event
									BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1,TankType.WATER,isLeftTank);
									Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
									if(tankUseEvent.isCancelled())
										return;
									
									// A single bucket on the cursor is swapped for an empty one. A
									// larger stack loses one, and the empty bucket goes to the
									// inventory; any part addItem could not fit is dropped at the
									// player's feet.
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									// Type and level go into the holder, which keeps the tank
									// state for this open backpack. The slot is then redrawn at
									// level 1.
									if(isLeftTank) {
										backpackHolder.setFirstTankType(0);
										backpackHolder.setFirstTankLevel(1);
									}else {
										backpackHolder.setSecondTankType(0);
										backpackHolder.setSecondTankLevel(1);
									}
									player.playSound(player.getLocation(), plugin.sounds.WATER, 1f, 1f);
									// tanksMap is keyed by the same type codes, so entry 0 gives
									// the water display for the level passed in.
									e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(1));
								}else if(cursorItemStack.getType() == Material.LAVA_BUCKET) {
									// Calling a backpack tank use event
									BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1,TankType.LAVA,isLeftTank);
									// Same steps as water, with type code 1, the lava sound and
									// tanksMap entry 1.
									Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
									if(tankUseEvent.isCancelled())
										return;
									
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									if(isLeftTank) {
										backpackHolder.setFirstTankType(1);
										backpackHolder.setFirstTankLevel(1);
									}else {
										backpackHolder.setSecondTankType(1);
										backpackHolder.setSecondTankLevel(1);;
									}
									player.playSound(player.getLocation(), plugin.sounds.LAVA, 1f, 1f);
									e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(1));
								}else if(cursorItemStack.getType() == Material.MILK_BUCKET) {
									// Calling a backpack tank use event
									BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1,TankType.MILK,isLeftTank);
									// Milk uses type code 2 and the cow sound; the used container
									// is again returned as an empty bucket.
									Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
									if(tankUseEvent.isCancelled())
										return;
									
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									if(isLeftTank) {
										backpackHolder.setFirstTankType(2);
										backpackHolder.setFirstTankLevel(1);
									}else {
										backpackHolder.setSecondTankType(2);
										backpackHolder.setSecondTankLevel(1);;
									}
									player.playSound(player.getLocation(), plugin.sounds.COW_IDLE, 1f, 1f);
									e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(1));
								}else if(honeyAllowed && cursorItemStack.getType() == HONEY_BOTTLE) {
									// Calling a backpack tank use event
									BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1,TankType.HONEY,isLeftTank);
									// Honey uses type code 3 and the brewing sound, and trades
									// glass bottles instead of buckets.
									Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
									if(tankUseEvent.isCancelled())
										return;
									
									// One honey bottle on the cursor becomes a glass bottle; a
									// stack loses one, and the glass bottle is given to the
									// inventory or dropped.
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.GLASS_BOTTLE));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.GLASS_BOTTLE));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									if(isLeftTank) {
										backpackHolder.setFirstTankType(3);
										backpackHolder.setFirstTankLevel(1);
									}else {
										backpackHolder.setSecondTankType(3);
										backpackHolder.setSecondTankLevel(1);
									}
									player.playSound(player.getLocation(), plugin.sounds.BREWING, 1f, 1f);
									e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(1));
								}
							}
						}else if(tankType == 0) {
							// A water tank takes water buckets to fill and empty buckets to drain;
							// any other cursor item matches no branch and changes nothing.
							if(cursorItemStack.getAmount() > 0) {
								if(cursorItemStack.getType() == Material.WATER_BUCKET) {
									// Level 6 is the cap: at 6 the method returns before the
									// event, leaving cursor and tank as they were. Example: level
									// 3 fires the event with 3 and 4, then the slot shows level 4.
									if(tankLevel >= 6) return;
									
									// Calling a backpack tank use event
									BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1,TankType.WATER,isLeftTank);
									Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
									if(tankUseEvent.isCancelled())
										return;
									
									// The level is read back from the holder after the increment,
									// so the display always matches the stored value.
									if(isLeftTank) {
										backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
										e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getFirstTankLevel()));
									}else {
										backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
										e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getSecondTankLevel()));
									}
									
									// Here the container swap follows the level change. Both run
									// only after the event has passed, so the order has no visible
									// effect.
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									player.playSound(player.getLocation(), plugin.sounds.WATER, 1f, 1f);
								}else if(cursorItemStack.getType() == Material.BUCKET) {
									// Emptying
									if(isLeftTank) {
										// Draining at level 1 or below empties the tank: the event
										// reports 1 to 0, type becomes -1, level 0, and the slot
										// shows plugin.emptyTank.
										if(backpackHolder.getFirstTankLevel() <= 1){
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0,TankType.WATER,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setFirstTankType(-1);
											backpackHolder.setFirstTankLevel(0);
											e.setCurrentItem(plugin.emptyTank);
										}else {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1,TankType.WATER,isLeftTank);
											// Above level 1, one unit is removed, e.g., level 4
											// fires 4 to 3 and the slot shows level 3.
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
											e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getFirstTankLevel()));
										}
									}else {
										// The right tank mirrors the left one, using the
										// second-tank fields of the holder.
										if(backpackHolder.getSecondTankLevel() <= 1) {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0,TankType.WATER,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setSecondTankType(-1);
											backpackHolder.setSecondTankLevel(0);;
											e.setCurrentItem(plugin.emptyTank);
										}else {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1,TankType.WATER,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
											e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getSecondTankLevel()));
										}
									}
									
									// Draining gives back a full water bucket for the empty one
									// used, with the same swap, or give-and-drop, rule as filling.
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.WATER_BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.WATER_BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									player.playSound(player.getLocation(), plugin.sounds.WATER, 1f, 1f);
								}
							}
						}else if(tankType == 1) {
							// Lava tank: lava buckets raise the level and empty buckets lower it,
							// with the same 1 to 6 range as water.
							if(cursorItemStack.getAmount() > 0) {
								if(cursorItemStack.getType() == Material.LAVA_BUCKET) {
									// Same cap of 6 as the water tank, checked before the event is
									// fired.
									if(tankLevel >= 6) return;
									
									// Calling a backpack tank use event
									BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1,TankType.LAVA,isLeftTank);
									Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
									if(tankUseEvent.isCancelled())
										return;
									
									if(isLeftTank) {
										backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
										e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(backpackHolder.getFirstTankLevel()));
									}else {
										backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
										e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(backpackHolder.getSecondTankLevel()));
									}
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									player.playSound(player.getLocation(), plugin.sounds.LAVA, 1f, 1f);
								}else if(cursorItemStack.getType() == Material.BUCKET) {
									// Emptying
									if(isLeftTank) {
										// A left lava tank at level 1 or below drains straight to
										// empty and shows emptyTank.
										if(backpackHolder.getFirstTankLevel() <= 1) {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0,TankType.LAVA,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setFirstTankType(-1);
											backpackHolder.setFirstTankLevel(0);
											e.setCurrentItem(plugin.emptyTank);
										}else {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1,TankType.LAVA,isLeftTank);
											// Above 1, one level is removed and the lava display
											// for the new level is shown.
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
											e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(backpackHolder.getFirstTankLevel()));
										}
									}else {
										// The right lava tank follows the same two cases using the
										// second-tank fields.
										if(backpackHolder.getSecondTankLevel() <= 1) {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0,TankType.LAVA,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setSecondTankType(-1);
											backpackHolder.setSecondTankLevel(0);
											e.setCurrentItem(plugin.emptyTank);
										}else {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1,TankType.LAVA,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
											e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(backpackHolder.getSecondTankLevel()));
										}
									}
									
									// A full lava bucket is returned for the empty bucket used to
									// drain.
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.LAVA_BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.LAVA_BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									player.playSound(player.getLocation(), plugin.sounds.LAVA, 1f, 1f);
								}
							}
						}else if(tankType == 2) {
							// Milk tank: milk buckets fill and empty buckets drain; other items do
							// nothing.
							if(cursorItemStack.getAmount() > 0) {
								if(cursorItemStack.getType() == Material.MILK_BUCKET) {
									// Cap of 6 again; a full milk tank ignores further milk
									// buckets.
									if(tankLevel >= 6) return;
									
									// Calling a backpack tank use event
									BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1,TankType.MILK,isLeftTank);
									Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
									if(tankUseEvent.isCancelled())
										return;
									
									if(isLeftTank) {
										backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
										e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(backpackHolder.getFirstTankLevel()));
									}else {
										backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
										e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(backpackHolder.getSecondTankLevel()));
									}
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									player.playSound(player.getLocation(), plugin.sounds.COW_IDLE, 1f, 1f);
								}else if(cursorItemStack.getType() == Material.BUCKET) {
									// Emptying
									if(isLeftTank) {
										// A left milk tank at level 1 or below becomes empty, type
										// -1 and level 0.
										if(backpackHolder.getFirstTankLevel() <= 1) {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0,TankType.MILK,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setFirstTankType(-1);
											backpackHolder.setFirstTankLevel(0);
											e.setCurrentItem(plugin.emptyTank);
										}else {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1,TankType.MILK,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
											e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(backpackHolder.getFirstTankLevel()));
										}
									}else {
										if(backpackHolder.getSecondTankLevel() <= 1) {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0,TankType.MILK,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setSecondTankType(-1);
											backpackHolder.setSecondTankLevel(0);
											e.setCurrentItem(plugin.emptyTank);
										}else {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1,TankType.MILK,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
											e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(backpackHolder.getSecondTankLevel()));
										}
									}
									
									// A full milk bucket is returned for the empty bucket used.
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.MILK_BUCKET));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.MILK_BUCKET));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									player.playSound(player.getLocation(), plugin.sounds.COW_IDLE, 1f, 1f);
								}
							}
						}else if(honeyAllowed && tankType == 3) {
							// This branch runs only when honeyAllowed is true; with it false, a
							// tank already holding type 3 matches no branch and cannot change.
							if(cursorItemStack.getAmount() > 0) {
								if(cursorItemStack.getType() == HONEY_BOTTLE) {
									// Cap of 6, as for the other liquids.
									if(tankLevel >= 6) return;
									
									// Calling a backpack tank use event
									BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1,TankType.HONEY,isLeftTank);
									Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
									if(tankUseEvent.isCancelled())
										return;
									
									if(isLeftTank) {
										backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
										e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(backpackHolder.getFirstTankLevel()));
									}else {
										backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
										e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(backpackHolder.getSecondTankLevel()));
									}
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(Material.GLASS_BOTTLE));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(Material.GLASS_BOTTLE));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									player.playSound(player.getLocation(), plugin.sounds.BREWING, 1f, 1f);
								}else if(cursorItemStack.getType() == Material.GLASS_BOTTLE) {
									// Emptying
									if(isLeftTank) {
										// Draining honey takes an empty glass bottle, not a
										// bucket; the same level 1 rule empties the tank.
										if(backpackHolder.getFirstTankLevel() <= 1) {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0,TankType.HONEY,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setFirstTankType(-1);
											backpackHolder.setFirstTankLevel(0);
											e.setCurrentItem(plugin.emptyTank);
										}else {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1,TankType.HONEY,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
											e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(backpackHolder.getFirstTankLevel()));
										}
									}else {
										if(backpackHolder.getSecondTankLevel() <= 1) {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0,TankType.HONEY,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setSecondTankType(-1);
											backpackHolder.setSecondTankLevel(0);
											e.setCurrentItem(plugin.emptyTank);
										}else {
											// Calling a backpack tank use event
											BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1,TankType.HONEY,isLeftTank);
											Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
											if(tankUseEvent.isCancelled())
												return;
											
											backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
											e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(backpackHolder.getSecondTankLevel()));
										}
									}
									
									// A honey bottle is returned for the glass bottle used, and
									// the brewing sound plays.
									if(cursorItemStack.getAmount() == 1) {
										e.getView().setCursor(new ItemStack(HONEY_BOTTLE));
									}else {
										cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
										HashMap<Integer,ItemStack> remaining = player.getInventory().addItem(new ItemStack(HONEY_BOTTLE));
										if(!remaining.isEmpty()) {
											remaining.values().forEach(is->{
												player.getWorld().dropItemNaturally(player.getLocation(), is);
											});
										}
									}
									player.playSound(player.getLocation(), plugin.sounds.BREWING, 1f, 1f);
								}
							}
						}
					}
				}else {
					// Only the opener may interact with the backpack
					e.setCancelled(true);
				}
			}else {
				// Holder types other than 0 to 3 have every click cancelled.
				e.setCancelled(true);
			}
		}
	}
}
