/*
 * Handles every inventory click that touches the backpack plugin. It applies skin and upgrade
 * items from the cursor onto backpack items, and it drives the plugin's own screens. onClick first
 * hands the click to applyToBackpack, and only when that declines does it read the top inventory's
 * BackpackHolder, whose type picks the screen: admin and recipe menus, the opened backpack with
 * its two fluid tanks, and the skin and upgrade shops. Tank state lives on the holder as a type id
 * and a level per tank, and every tank change fires a cancellable BackpackTankUseEvent before
 * anything is altered. The two shops share purchase, and the two apply paths share finishApply,
 * takeOneFromCursor and refuse.
 */
package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.api.events.BackpackSkinApplyEvent;
import com.selnebex.betterbackpacks.api.events.BackpackSkinPurchaseEvent;
import com.selnebex.betterbackpacks.api.events.BackpackTankUseEvent;
import com.selnebex.betterbackpacks.api.events.BackpackUpgradeEvent;
import com.selnebex.betterbackpacks.api.events.BackpackUpgradePurchaseEvent;
import com.selnebex.betterbackpacks.enums.ItemType;
import com.selnebex.betterbackpacks.enums.TankType;
import com.selnebex.betterbackpacks.enums.UpgradeType;
import com.selnebex.betterbackpacks.others.BackpackHolder;
import com.selnebex.betterbackpacks.others.BackpackSkin;
import com.selnebex.betterbackpacks.others.NbtTag;
import com.selnebex.betterbackpacks.others.OwnerSkinUpgrade;
import com.selnebex.betterbackpacks.others.TierBackpack;
import com.selnebex.betterbackpacks.others.UpgradeData;
import com.selnebex.betterbackpacks.utils.ItemUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.HashMap;
import java.util.UUID;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ClickListener implements Listener {

	/**
	 * Source of all shared settings read here: permissions, messages, sounds, the recipe, tier,
	 * tank, skin and upgrade maps, the economy hook and the GUI inventories.
	 */
	private BetterBackpacks plugin;
	/**
	 * Set once in the constructor from whether the server knows the material; every honey tank
	 * branch below checks it first.
	 */
	private boolean honeyAllowed;
	private boolean powderSnowAllowed;
	private Material HONEY_BOTTLE,POWDER_SNOW_BUCKET;
	
	public ClickListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);

		// A non-null result means the server has the material, so the flag is true only on servers
		// that have it.
		honeyAllowed = LocalUtils.findMaterialOrDefault("HONEY_BOTTLE", null)!=null;
		powderSnowAllowed = LocalUtils.findMaterialOrDefault("POWDER_SNOW_BUCKET", null)!=null;
		// Without honey support the field holds GLASS, but each comparison against HONEY_BOTTLE
		// sits behind honeyAllowed, so a glass block on the cursor never reaches the honey
		// branches. The powder snow field below works the same way with powderSnowAllowed.
		HONEY_BOTTLE = honeyAllowed ? LocalUtils.findMaterial("HONEY_BOTTLE") : Material.GLASS;
		LocalUtils.logp(honeyAllowed ? "Honey support found. Enabling.." : "Honey support not found. Skipping..");
		POWDER_SNOW_BUCKET = powderSnowAllowed ? LocalUtils.findMaterial("POWDER_SNOW_BUCKET") : Material.GLASS;
		LocalUtils.logp(powderSnowAllowed ? "Powder Snow support found. Enabling.." : "Powder Snow support not found. Skipping..");
		
		reloadMessages();
	}
	public void reloadMessages() {
		plugin.getFiles().getConfig().get();
	}
	
    /**
     * LOW priority runs this handler before NORMAL and higher handlers, so the cancellations made
     * here are already set when those handlers see the event.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onClick(InventoryClickEvent e) {
    	// A skin or upgrade item on the cursor clicked onto a backpack item is applied to that
    	// backpack in any view, so this runs before the screen checks below. Every other click
    	// goes on exactly as before.
    	if(applyToBackpack(e)) {
    		return;
    	}
    	// Only clicks whose top inventory belongs to a BackpackHolder are handled; every other
    	// inventory is left to vanilla behaviour.
    	if(e.getInventory().getHolder() instanceof BackpackHolder){
    		BackpackHolder backpackHolder = (BackpackHolder)e.getInventory().getHolder();
    		final Player player = (Player)e.getWhoClicked();
    		// The holder type selects the screen. 0 is the main GUI, 1 the unique backpacks list,
    		// 2 the unique backpack tiers, 3 an opened backpack, 4 a skins shop page and 5 the
    		// upgrades shop. Any other type falls to the final else, which cancels every click.
    		if(backpackHolder.getType()==0) { //MAIN GUI
    			// The main GUI is display only, so every click in it is cancelled before the slot
    			// actions below run.
    			e.setCancelled(true);
    			if(e.getRawSlot()==1) {
    				player.closeInventory();
    			} else if(e.getRawSlot()==33 && player.hasPermission(plugin.permissions.adminPermission) && 
    					(e.getCurrentItem()!=null && e.getCurrentItem().getType()==plugin.backpackMaterial)) {
    				// The tier comes from the holder, not from the item, and is only written when
    				// the item has no backpack compound yet.
    				int tier = backpackHolder.getTier();
    				
    				NBTItem nbtItem = new NBTItem(e.getCurrentItem());
    				if(nbtItem.hasKey(NbtTag.BACKPACK)) {
    					NBTCompound backCompound = (NBTCompound)nbtItem.getCompound(NbtTag.BACKPACK);
    					// A fresh random UUID makes each given backpack distinct from the shown
    					// item and from every earlier copy; any tier already stored on the item is
    					// kept as it is.
    					backCompound.setString(NbtTag.BACKPACK_UUID, UUID.randomUUID().toString());
    				}else {
    					NBTCompound backCompound = (NBTCompound)nbtItem.addCompound(NbtTag.BACKPACK);
    					backCompound.setInteger(NbtTag.BACKPACK_TIER,tier);
    					backCompound.setString(NbtTag.BACKPACK_UUID, UUID.randomUUID().toString());
    				}
    				// Whatever does not fit in the player's inventory is not dropped here; only
    				// addItem is called.
    				player.getInventory().addItem(nbtItem.getItem());
    				player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
    			} else if(e.getRawSlot()>=2 && e.getRawSlot()<=7){
    				// Slots 2 to 7 stand for tiers 1 to 6: slot 2 gives tier 1 and slot 7 gives
    				// tier 6.
    				int tier = e.getRawSlot()-1;
    				// The recipe inventory opens only when one exists for the tier and the player
    				// may use that tier; otherwise the tier's recipe message is sent with the
    				// refusal sound.
    				if(plugin.backpacksRecipesMap.containsKey(tier) && plugin.hasTierAllowed(player, tier)) {
    					player.openInventory(plugin.backpacksRecipesMap.get(tier));
    				}else {
    					player.sendMessage(plugin.backpackRecipeMessageMap.get(tier));
    					player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				}
    			}
    		} else if(backpackHolder.getType()==1) { //UNIQUE BACKPACKS
    			e.setCancelled(true);
    			// With unique backpacks switched off the list closes at once, whatever slot was
    			// clicked.
    			if(!plugin.uniqueBackpacks) {
    				player.closeInventory();
    				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				return;
    			}
    			// Only slots registered in uniqueBackpacksMap react, and only for admins; other
    			// clicks stay cancelled and do nothing.
    			if(plugin.uniqueBackpacksMap.containsKey(e.getRawSlot()) && player.hasPermission(plugin.permissions.adminPermission)) {
    				player.closeInventory();
    				plugin.openUniqueTierGUI(player,plugin.uniqueBackpacksMap.get(e.getRawSlot()));
    				player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
    			}
    		}else if(backpackHolder.getType()==2) { //UNIQUE BACKPACK TIERS
    			e.setCancelled(true);
    			// The tier screen is admin only; any other player is thrown out with the refusal
    			// sound.
    			if(!player.hasPermission(plugin.permissions.adminPermission)) {
    				player.closeInventory();
    				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				return;
    			}
    			// Slot 10 goes back to the unique backpacks list.
    			if(e.getRawSlot()==10) {
    				player.closeInventory();
    				player.openInventory(plugin.uniqueInventory);
    				player.playSound(player.getLocation(), plugin.sounds.CLICK_OFF, 1, 1);
    			}else if(e.getRawSlot()>=11 && e.getRawSlot()<=16) {
    				player.closeInventory();
    				// firstEmpty returns -1 when every slot is taken, so no backpack is made for a
    				// full inventory; the screen has already been closed either way.
    				if(player.getInventory().firstEmpty()==-1) {
    					player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				}else {
    					int tier = e.getRawSlot()-10;
    					
    					// The holder carries the unique backpack's item, which is the base for the
    					// given copy.
    					ItemStack itemStack = backpackHolder.getNbtItem().getItem();
    					
    					ItemMeta itemMeta = itemStack.getItemMeta();
    					// Name and lore come from the tier's TierBackpack entry, replacing those
    					// of the base item.
    					TierBackpack tierBackpack = plugin.tierBackpacksMap.get(tier);
    					itemMeta.setDisplayName(tierBackpack.getDisplayname());
    					itemMeta.setLore(tierBackpack.getLore());
    					itemStack.setItemMeta(itemMeta);
    					
    					NBTItem backpackItem = new NBTItem(itemStack);
    					// The backpack compound is reused when present; the tier is overwritten
    					// and a fresh UUID is set in both cases.
    					NBTCompound backpackCompound = backpackItem.hasKey(NbtTag.BACKPACK) ? backpackItem.getCompound(NbtTag.BACKPACK) : backpackItem.addCompound(NbtTag.BACKPACK);
    					backpackCompound.setInteger(NbtTag.BACKPACK_TIER, tier);
    					backpackCompound.setString(NbtTag.BACKPACK_UUID, UUID.randomUUID().toString());
    					
    					player.getInventory().addItem(backpackItem.getItem());
    					player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
    				}
    			}
    		}else if(backpackHolder.getType()==3) { //BACKPACKS INVENTORY
    			// Any player other than the recorded opener has every click in this backpack
    			// cancelled.
    			if(!player.getUniqueId().equals(backpackHolder.getOpener())) {
    				e.setCancelled(true);
    				return;
    			}
    			
    			//IF OPENER TRIES NUMBER KEY
    			if(e.getClick()==ClickType.NUMBER_KEY) {
    				if(plugin.messages.cannotNumberKey!=null){
        				LocalUtils.sendActionBar(plugin, player, plugin.messages.cannotNumberKey);
        			}
    				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				e.setCancelled(true);
    				return;
    			}
    			
    			//SPECIAL CHECK FOR SPECIAL MATERIALS WITH RIGHT-CLICK IF DISABLED.
    			ItemStack clickedItemStack = e.getCurrentItem();
    			// Items whose material is listed in disabledLeftClickMaterials cannot be
    			// right-clicked or shift-right-clicked here; other click types on them pass on.
    			if(clickedItemStack!=null && plugin.disabledLeftClickMaterials.contains(clickedItemStack.getType()) && 
    				(e.getClick()==ClickType.SHIFT_RIGHT || e.getClick()==ClickType.RIGHT)) {
    				if(plugin.messages.cannotRightClick!=null){
        				LocalUtils.sendActionBar(plugin, player, plugin.messages.cannotRightClick);
        			}
    				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				e.setCancelled(true);
    				return;
    			}
    			
    			//ALLOW OPENERS WITH SPECIAL PERMISSIONS
    			if(e.getRawSlot()==0) {
    				e.setCancelled(true);
    				if(plugin.permissions.tankLeftPermission!=null && !player.hasPermission(plugin.permissions.tankLeftPermission) 
    						&& !player.hasPermission(plugin.permissions.adminPermission)) {
    					player.sendMessage(plugin.messages.tankLeftUseNoPermission);
        				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
        				return;
    				}
    			}else if(e.getRawSlot()==8) {
    				e.setCancelled(true);
    				if(plugin.permissions.tankRightPermission!=null && !player.hasPermission(plugin.permissions.tankRightPermission) 
    						&& !player.hasPermission(plugin.permissions.adminPermission)) {
    					player.sendMessage(plugin.messages.tankRightUseNoPermission);
        				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
        				return;
    				}
    			}else {
    				// Every other slot is a normal storage or player slot. The click goes through
    				// unless it touches a backpack item in the player's own inventory.
    				if(e.getClickedInventory()==null || !(e.getClickedInventory().getHolder() instanceof Player) || clickedItemStack==null || clickedItemStack.getType()!=plugin.backpackMaterial) {
    					return;
    				}
    				
    				//BACKPACK IN PLAYER INV.
    				NBTItem nbtItem = new NBTItem(clickedItemStack);
    				if(nbtItem.hasKey(NbtTag.BACKPACK)) {
    					// With backpackception off, no backpack item in the player's inventory can
    					// be clicked while a backpack is open. With it on, only the item whose
    					// UUID matches the open backpack is blocked, so the open backpack itself
    					// cannot be picked up or moved.
    					if(!plugin.backpackception) {
    						e.setCancelled(true);
    					}else {
    						NBTCompound backCompound = nbtItem.getCompound(NbtTag.BACKPACK);
    						if(backCompound.hasKey(NbtTag.BACKPACK_UUID)) {
    	    					String backpackUUID = backCompound.getString(NbtTag.BACKPACK_UUID);
    	    					if(backpackHolder.getBackpackUUID().equals(backpackUUID)) {
    	    						e.setCancelled(true);
    	    					}
    						}
    					}
    				}
    				// Storage clicks end here; the tank code below runs only for slots 0 and 8.
    				return;
    			}
    			
    			//TANK
    			ItemStack cursorItemStack = e.getCursor();
    			// An empty cursor does nothing to a tank; the click is already cancelled.
    			if(cursorItemStack==null || cursorItemStack.getType()==Material.AIR) { return; }

    			// Slot 0 reads the first (left) tank and slot 8 the second (right) one.
    			int tankType = e.getRawSlot()==0 ? backpackHolder.getFirstTankType() : backpackHolder.getSecondTankType();
    			int tankLevel = e.getRawSlot()==0 ? backpackHolder.getFirstTankLevel() : backpackHolder.getSecondTankLevel();
    			boolean isLeftTank = (e.getRawSlot()==0);
    			
    			//START TANK CHECKS
    			if(tankType==-1) { // Empty tank, the first fill sets the tank type.
    				if(cursorItemStack.getAmount()>0) {
    					if(cursorItemStack.getType()==Material.WATER_BUCKET) {
    						// The event fires before the cursor or the tank changes, so a
    						// cancelled event leaves both untouched; it reports level 0 going to
    						// 1.
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1, TankType.WATER, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						// A single bucket on the cursor becomes an empty bucket. From a stack
    						// one bucket is taken and an empty bucket goes into the inventory:
    						// three water buckets leave two on the cursor and one empty bucket in
    						// the inventory.
    						if(cursorItemStack.getAmount()==1) {
    							e.getView().setCursor(new ItemStack(Material.BUCKET));
    						}else {
    							cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
    							HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.BUCKET));
    							// addItem returns what did not fit, so a non-empty map means a
    							// full inventory and those items are dropped at the player's feet.
    							if(!map.isEmpty()) {
    								map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
    							}
    						}
    						if(isLeftTank) {
	    						// The type ids set here match the tanksMap keys used for the
	    						// display, and the typed branches below check the same ids.
	    						backpackHolder.setFirstTankType(0); //WATER
	    						backpackHolder.setFirstTankLevel(1); //1
    						}else {
	    						backpackHolder.setSecondTankType(0); //WATER
	    						backpackHolder.setSecondTankLevel(1); //1
    						}
    						player.playSound(player.getLocation(), plugin.sounds.WATER, 1, 1);
    						// The tank slot shows the fluid's display item for level 1.
    						e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(1));
    					}else if(cursorItemStack.getType()==Material.LAVA_BUCKET) {
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1, TankType.LAVA, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(cursorItemStack.getAmount()==1) {
    							e.getView().setCursor(new ItemStack(Material.BUCKET));
    						}else {
    							cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
    							HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.BUCKET));
    							if(!map.isEmpty()) {
    								map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
    							}
    						}
    						if(isLeftTank) {
	    						backpackHolder.setFirstTankType(1); //LAVA
	    						backpackHolder.setFirstTankLevel(1); //1
    						}else {
	    						backpackHolder.setSecondTankType(1); //LAVA
	    						backpackHolder.setSecondTankLevel(1); //1
    						}
    						player.playSound(player.getLocation(), plugin.sounds.LAVA, 1, 1);
    						e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(1));
    					}else if(cursorItemStack.getType()==Material.MILK_BUCKET) {
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1, TankType.MILK, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(cursorItemStack.getAmount()==1) {
    							e.getView().setCursor(new ItemStack(Material.BUCKET));
    						}else {
    							cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
    							HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.BUCKET));
    							if(!map.isEmpty()) {
    								map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
    							}
    						}
    						if(isLeftTank) {
	    						backpackHolder.setFirstTankType(2); //MILK
	    						backpackHolder.setFirstTankLevel(1); //1
    						}else {
	    						backpackHolder.setSecondTankType(2); //MILK
	    						backpackHolder.setSecondTankLevel(1); //1
    						}
    						player.playSound(player.getLocation(), plugin.sounds.COW_IDLE, 1, 1);
    						e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(1));
    					} else if(honeyAllowed && cursorItemStack.getType()==HONEY_BOTTLE) {
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1, TankType.HONEY, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(cursorItemStack.getAmount()==1) {
    							e.getView().setCursor(new ItemStack(Material.GLASS_BOTTLE));
    						}else {
    							cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
    							HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.GLASS_BOTTLE));
    							if(!map.isEmpty()) {
    								map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
    							}
    						}
    						if(isLeftTank) {
	    						backpackHolder.setFirstTankType(3); //HONEY
	    						backpackHolder.setFirstTankLevel(1); //1
    						}else {
	    						backpackHolder.setSecondTankType(3); //HONEY
	    						backpackHolder.setSecondTankLevel(1); //1
    						}
    						player.playSound(player.getLocation(), plugin.sounds.BREWING, 1, 1);
    						e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(1));
    					} else if(powderSnowAllowed && cursorItemStack.getType()==POWDER_SNOW_BUCKET) {
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1, TankType.POWDER_SNOW, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(cursorItemStack.getAmount()==1) {
    							e.getView().setCursor(new ItemStack(Material.BUCKET));
    						}else {
    							cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
    							HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.BUCKET));
    							if(!map.isEmpty()) {
    								map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
    							}
    						}
    						if(isLeftTank) {
    							// Powder snow takes its id from TankType instead of a literal.
    							backpackHolder.setFirstTankType(TankType.POWDER_SNOW.getId());
	    						backpackHolder.setFirstTankLevel(1); //1
    						}else {
    							backpackHolder.setSecondTankType(TankType.POWDER_SNOW.getId());
	    						backpackHolder.setSecondTankLevel(1); //1
    						}
    						player.playSound(player.getLocation(), plugin.sounds.BLOCK_POWDER_SNOW_PLACE, 1, 1);
    						e.setCurrentItem(plugin.tanksMap.get(TankType.POWDER_SNOW.getId()).getDisplay(1));
    					}
    				}
    				// The local tankType is still -1 here, so nothing below would apply; the
    				// return ends the click.
    				return;
    			}
    			
    			// A water tank rises one level per water bucket and falls one level per empty
    			// bucket; any other cursor item does nothing.
    			if(tankType==0) { //(0, water) tank type
    				if(cursorItemStack.getAmount()>0) {
    					if(cursorItemStack.getType()==Material.WATER_BUCKET) {
    						// Level 6 is the cap: a further bucket is ignored without a message,
    						// and the cursor keeps it.
    						if(tankLevel>=6) {return;}
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1, TankType.WATER, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						// The holder's own level is read again, which equals tankLevel, so
    						// both the new level and the display item step up by one.
    						if(isLeftTank) {
    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getFirstTankLevel()));
    						}else {
    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getSecondTankLevel()));
    						}
    						
    						// The cursor is only changed after the tank has been raised; a
    						// cancelled event returned earlier and left both untouched.
    						if(cursorItemStack.getAmount()==1) {
        						e.getView().setCursor(new ItemStack(Material.BUCKET));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.BUCKET));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.WATER, 1, 1);
    					}else if(cursorItemStack.getType()==Material.BUCKET) {
    						if(isLeftTank) {
	    						// Draining the last level empties the tank: the type goes back to
	    						// -1, the level to 0 and the slot shows emptyTank. A tank at level
	    						// 3 drops to 2, while one at level 1 empties.
	    						if(backpackHolder.getFirstTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.WATER, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankType(-1);
	    							backpackHolder.setFirstTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							// The event reports the drop from the current level to one
	    							// below.
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.WATER, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getFirstTankLevel()));
	    						}
    						}else {
	    						if(backpackHolder.getSecondTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.WATER, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankType(-1);
	    							backpackHolder.setSecondTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.WATER, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getSecondTankLevel()));
	    						}
    						}
    						// A single empty bucket on the cursor becomes a water bucket. A stack
    						// loses one and the filled bucket goes to the inventory: 16 empty
    						// buckets leave 15 on the cursor.
    						if(cursorItemStack.getAmount()==1) {
        						e.getView().setCursor(new ItemStack(Material.WATER_BUCKET));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.WATER_BUCKET));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.WATER, 1, 1);
    					}
    				}
    			}else if(tankType==1) { //(1, lava) tank type
    				if(cursorItemStack.getAmount()>0) {
    					if(cursorItemStack.getType()==Material.LAVA_BUCKET) {
    						if(tankLevel>=6) {return;}
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1, TankType.LAVA, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(isLeftTank) {
    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(backpackHolder.getFirstTankLevel()));
    						}else {
    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(backpackHolder.getSecondTankLevel()));
    						}
    						
    						if(cursorItemStack.getAmount()==1) {
        						e.getView().setCursor(new ItemStack(Material.BUCKET));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.BUCKET));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.LAVA, 1, 1);
    					}else if(cursorItemStack.getType()==Material.BUCKET) {
    						if(isLeftTank) {
	    						if(backpackHolder.getFirstTankLevel()<=1) {
	    							// Emptying the last lava level resets this tank to type -1 and
	    							// level 0, so the next fill may use any fluid.
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.LAVA, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankType(-1);
	    							backpackHolder.setFirstTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.LAVA, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(backpackHolder.getFirstTankLevel()));
	    						}
    						}else {
	    						if(backpackHolder.getSecondTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.LAVA, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankType(-1);
	    							backpackHolder.setSecondTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.LAVA, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(1).getDisplay(backpackHolder.getSecondTankLevel()));
	    						}
    						}
    						
    						if(cursorItemStack.getAmount()==1) {
        						e.getView().setCursor(new ItemStack(Material.LAVA_BUCKET));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.LAVA_BUCKET));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.LAVA, 1, 1);
    					}
    				}
    			}else if(tankType==2) { //(2, milk) tank type
    				if(cursorItemStack.getAmount()>0) {
    					if(cursorItemStack.getType()==Material.MILK_BUCKET) {
    						if(tankLevel>=6) {return;}
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1, TankType.MILK, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(isLeftTank) {
    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(backpackHolder.getFirstTankLevel()));
    						}else {
    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(backpackHolder.getSecondTankLevel()));
    						}
    						
    						if(cursorItemStack.getAmount()==1) {
        						e.getView().setCursor(new ItemStack(Material.BUCKET));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.BUCKET));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.COW_IDLE, 1, 1);
    					}else if(cursorItemStack.getType()==Material.BUCKET) {
    						if(isLeftTank) {
	    						if(backpackHolder.getFirstTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.MILK, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankType(-1);
	    							backpackHolder.setFirstTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.MILK, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(backpackHolder.getFirstTankLevel()));
	    						}
    						}else {
	    						if(backpackHolder.getSecondTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.MILK, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankType(-1);
	    							backpackHolder.setSecondTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.MILK, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(2).getDisplay(backpackHolder.getSecondTankLevel()));
	    						}
    						}
    						
    						if(cursorItemStack.getAmount()==1) {
        						e.getView().setCursor(new ItemStack(Material.MILK_BUCKET));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.MILK_BUCKET));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.COW_IDLE, 1, 1);
    					}
    				}
    			}else if(honeyAllowed && tankType==3) { //(3, honey) tank type
    				if(cursorItemStack.getAmount()>0) {
    					if(cursorItemStack.getType()==HONEY_BOTTLE) {
    						if(tankLevel>=6) {return;}
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1, TankType.HONEY, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(isLeftTank) {
    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(backpackHolder.getFirstTankLevel()));
    						}else {
    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(backpackHolder.getSecondTankLevel()));
    						}
    						
    						if(cursorItemStack.getAmount()==1) {
        						e.getView().setCursor(new ItemStack(Material.GLASS_BOTTLE));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.GLASS_BOTTLE));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.BREWING, 1, 1);
    					}else if(cursorItemStack.getType()==Material.GLASS_BOTTLE) {
    						if(isLeftTank) {
	    						if(backpackHolder.getFirstTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.HONEY, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankType(-1);
	    							backpackHolder.setFirstTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.HONEY, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(backpackHolder.getFirstTankLevel()));
	    						}
    						}else {
	    						if(backpackHolder.getSecondTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.HONEY, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankType(-1);
	    							backpackHolder.setSecondTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.HONEY, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(3).getDisplay(backpackHolder.getSecondTankLevel()));
	    						}
    						}
    						
    						if(cursorItemStack.getAmount()==1) {
        						// A drawn level returns as a honey bottle, the same material that
        						// fills the tank.
        						e.getView().setCursor(new ItemStack(HONEY_BOTTLE));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(HONEY_BOTTLE));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.BREWING, 1, 1);
    					}
    				}
    			}else if(powderSnowAllowed && tankType==4) { //(4, powder snow) tank type
    				if(cursorItemStack.getAmount()>0) {
    					if(cursorItemStack.getType()==POWDER_SNOW_BUCKET) {
    						if(tankLevel>=6) {return;}
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1, TankType.POWDER_SNOW, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(isLeftTank) {
    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(TankType.POWDER_SNOW.getId()).getDisplay(backpackHolder.getFirstTankLevel()));
    						}else {
    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(TankType.POWDER_SNOW.getId()).getDisplay(backpackHolder.getSecondTankLevel()));
    						}
    						
    						if(cursorItemStack.getAmount()==1) {
        						e.getView().setCursor(new ItemStack(Material.BUCKET));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(Material.BUCKET));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.BLOCK_POWDER_SNOW_PLACE, 1, 1);
    					}else if(cursorItemStack.getType()==Material.BUCKET) {
    						if(isLeftTank) {
	    						if(backpackHolder.getFirstTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.POWDER_SNOW, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankType(-1);
	    							backpackHolder.setFirstTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.POWDER_SNOW, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(TankType.POWDER_SNOW.getId()).getDisplay(backpackHolder.getFirstTankLevel()));
	    						}
    						}else {
	    						if(backpackHolder.getSecondTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.POWDER_SNOW, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankType(-1);
	    							backpackHolder.setSecondTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel-1, TankType.POWDER_SNOW, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()-1);
	    							e.setCurrentItem(plugin.tanksMap.get(TankType.POWDER_SNOW.getId()).getDisplay(backpackHolder.getSecondTankLevel()));
	    						}
    						}
    						
    						if(cursorItemStack.getAmount()==1) {
        						// A drawn level returns as a powder snow bucket on the cursor or
        						// in the inventory.
        						e.getView().setCursor(new ItemStack(POWDER_SNOW_BUCKET));
        					}else {
        						cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
        						HashMap<Integer, ItemStack> map = player.getInventory().addItem(new ItemStack(POWDER_SNOW_BUCKET));
        						if(!map.isEmpty()) {
        							map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
        						}
        					}
    						player.playSound(player.getLocation(), plugin.sounds.BLOCK_POWDER_SNOW_PLACE, 1, 1);
    					}
    				}
    			}
    		}else if(backpackHolder.getType()==4) { //SKINS SHOP
    			// Every click is cancelled so the shop items cannot be taken, and the slot actions
    			// below run by hand. Clicks in the player's own inventory do nothing else.
    			e.setCancelled(true);
    			// A negative raw slot comes from a click outside the window; raw slots at or past
    			// the top size are in the player's inventory.
    			if(e.getRawSlot()<0 || e.getRawSlot()>=e.getInventory().getSize()) { return; }
    			// Pages start at 1: the previous arrow acts only above page 1, and the next arrow
    			// only below the number of pages in skinsPageMap.
    			int page = backpackHolder.getPage();
    			// The checks follow the order in which openSkinsShop places the items: the close
    			// item goes in last and wins a shared slot, then the next arrow, the previous arrow
    			// and the skins. An arrow only acts on the pages where it is shown.
    			if(plugin.closeSkinsSlot!=-1 && e.getRawSlot()==plugin.closeSkinsSlot) {
    				player.closeInventory();
    				player.playSound(player.getLocation(), plugin.sounds.CLICK_OFF, 1, 1);
    				if(plugin.closeSkinsCommand!=null) {
    					plugin.closeSkinsCommand.runCommand(player);
    				}
    			}else if(e.getRawSlot()==plugin.nextSlot && page<plugin.skinsPageMap.size()) {
    				plugin.openSkinsShop(player, page+1);
    				player.playSound(player.getLocation(), plugin.sounds.CLICK_ON, 1, 1);
    			}else if(e.getRawSlot()==plugin.previousSlot && page>1) {
    				plugin.openSkinsShop(player, page-1);
    				player.playSound(player.getLocation(), plugin.sounds.CLICK_ON, 1, 1);
    			}else if(plugin.skinsPageMap.containsKey(page) && plugin.skinsPageMap.get(page).containsKey(e.getRawSlot())) {
    				BackpackSkin skin = plugin.skinsPageMap.get(page).get(e.getRawSlot());
    				purchase(player, skin.hasPermission(player), skin.getNoPermissionMessage(), skin.isFree(), skin.getPrice(), skin.getNotEnoughMoneyMessage(),
    						new BackpackSkinPurchaseEvent(player, skin.getIdentifier(), skin.getPrice()), skin.getSkinItem(),
    						plugin.messages.skinPurchased.replace("{SKIN}", skin.getDisplayName()));
    			}
    		}else if(backpackHolder.getType()==5) { //UPGRADES SHOP
    			e.setCancelled(true);
    			// Clicks outside the window or in the player's inventory stop after the cancel
    			// above.
    			if(e.getRawSlot()<0 || e.getRawSlot()>=e.getInventory().getSize()) { return; }
    			// As in openUpgradesShop, the close item is placed after the upgrades, so it wins a
    			// shared slot.
    			if(plugin.closeUpgradesSlot!=-1 && e.getRawSlot()==plugin.closeUpgradesSlot) {
    				player.closeInventory();
    				player.playSound(player.getLocation(), plugin.sounds.CLICK_OFF, 1, 1);
    				if(plugin.closeUpgradesCommand!=null) {
    					plugin.closeUpgradesCommand.runCommand(player);
    				}
    			}else if(plugin.upgradesSlotsMap.containsKey(e.getRawSlot())) {
    				UpgradeData upgrade = plugin.upgradesSlotsMap.get(e.getRawSlot());
    				purchase(player, upgrade.hasPermission(player), upgrade.getNoPermissionMessage(), upgrade.isFree(), upgrade.getPrice(), upgrade.getNotEnoughMoneyMessage(),
    						new BackpackUpgradePurchaseEvent(player, upgrade.getType(), upgrade.getPrice()), upgrade.getUpgradeItem(player),
    						plugin.messages.upgradePurchased.replace("{UPGRADE}", upgrade.getDisplayName(player)).replace("{PRICE}", plugin.messages.moneyFormat));
    			}
    		}else {
    			e.setCancelled(true);
    		}
    	}
    }
	
	/**
	 * Sells one skin or upgrade item, with the steps both shops share. The permission is checked
	 * first, then, for an item that is not free, the economy and the balance. The purchase event
	 * fires next, and cancelling it stops the sale before any money moves. Only then is the price
	 * withdrawn and the item given; whatever does not fit in the inventory is dropped at the
	 * player's feet. {PRICE} in the message is filled with the number: the skin message carries
	 * its own currency sign, while the upgrade message gets the money format from its caller.
	 */
	private <T extends Event & Cancellable> void purchase(Player player, boolean hasPermission, String noPermissionMessage, boolean free, int price,
			String notEnoughMoneyMessage, T purchaseEvent, ItemStack itemStack, String purchasedMessage) {
		// The permission check comes first, so a player without it gets no money message even for
		// a paid item.
		if(!hasPermission) {
			refuse(player, noPermissionMessage);
			return;
		}
		// A free item skips both the economy support check and the balance check.
		if(!free) {
			if(!plugin.economySupport) {
				refuse(player, plugin.messages.economyNotSupported);
				return;
			}
			if(!plugin.economy.has(player, price)) {
				refuse(player, notEnoughMoneyMessage);
				return;
			}
		}
		// The bound Event & Cancellable lets both purchase event types be fired and checked for
		// cancellation here, after the balance check and before any withdrawal.
		Bukkit.getServer().getPluginManager().callEvent(purchaseEvent);
		if(purchaseEvent.isCancelled()) { return; }
		if(!free) {
			EconomyResponse economyResponse = plugin.economy.withdrawPlayer(player, price);
			// The withdrawal is checked through its response; a failed transaction ends the sale
			// with no item given.
			if(!economyResponse.transactionSuccess()) {
				refuse(player, plugin.messages.transactionError);
				return;
			}
		}
		// The skin item and the tier upgrade items are shared instances, so a copy is given.
		HashMap<Integer, ItemStack> map = player.getInventory().addItem(itemStack.clone());
		if(!map.isEmpty()) {
			map.values().forEach(item->player.getWorld().dropItemNaturally(player.getLocation(), item));
		}
		// {PRICE} becomes the plain number, so a price of 250 fills in 250, inside whatever text
		// the message already carries.
		player.sendMessage(purchasedMessage.replace("{PRICE}", String.valueOf(price)));
		player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
	}
	
	/**
	 * Handles a click with a skin or upgrade item on the cursor onto a backpack item. It returns
	 * false and leaves the click alone when the cursor holds neither (or that kind is disabled),
	 * when the slot holds no backpack, or when the backpack is a display item of a plugin screen
	 * other than an opened backpack. The backpack that is open right now is left alone too: on
	 * close its contents and size are written back onto that item, which would undo an upgrade.
	 * Otherwise the click is cancelled and true is returned, whether the item was applied or
	 * refused.
	 */
	private boolean applyToBackpack(InventoryClickEvent e) {
		// getPluginItemType classifies the cursor item, and the same call classifies the clicked
		// item below.
		ItemType cursorType = plugin.getPluginItemType(e.getCursor());
		// A skin is handled only while skins are enabled and an upgrade only while upgrades are
		// enabled; anything else goes on to onClick.
		if(!(cursorType==ItemType.SKIN && plugin.skinsEnabled) && !(cursorType==ItemType.UPGRADE && plugin.upgradesEnabled)) {
			return false;
		}
		// A null clicked inventory means a click outside the window.
		if(e.getClickedInventory()==null || plugin.getPluginItemType(e.getCurrentItem())!=ItemType.BACKPACK) {
			return false;
		}
		// Backpacks shown in the plugin's menus and shops are display items and are left to
		// onClick; only an opened backpack or a non-plugin inventory such as the player's own
		// qualifies.
		if(e.getClickedInventory().getHolder() instanceof BackpackHolder && ((BackpackHolder)e.getClickedInventory().getHolder()).getType()!=3) {
			return false;
		}
		// The clicked backpack's compound is read before any change; finishApply copies its tier,
		// uuid and contents from it.
		NBTCompound backpackCompound = new NBTItem(e.getCurrentItem()).getCompound(NbtTag.BACKPACK);
		if(e.getInventory().getHolder() instanceof BackpackHolder) {
			BackpackHolder openHolder = (BackpackHolder)e.getInventory().getHolder();
			// The check uses the top inventory's holder, so clicking the open backpack's own item
			// in the player inventory falls through to onClick's type 3 handling.
			if(openHolder.getType()==3 && backpackCompound.hasKey(NbtTag.BACKPACK_UUID) && backpackCompound.getString(NbtTag.BACKPACK_UUID).equals(openHolder.getBackpackUUID())) {
				return false;
			}
		}
		// Cancelling stops the vanilla pickup or swap of cursor and slot; it happens before the
		// apply, so a refused apply also leaves both items where they were.
		e.setCancelled(true);
		final Player player = (Player)e.getWhoClicked();
		if(cursorType==ItemType.SKIN) {
			applySkin(e, player, backpackCompound);
		}else {
			applyUpgrade(e, player, backpackCompound);
		}
		return true;
	}
	
	/**
	 * Gives the clicked backpack the skin on the cursor: its head texture and, where the skin has
	 * a rename, its display name. A listener of the apply event may change both.
	 */
	private void applySkin(InventoryClickEvent e, Player player, NBTCompound backpackCompound) {
		// A null apply permission means any player may apply skins.
		if(plugin.permissions.skinsApplyPermission!=null && !player.hasPermission(plugin.permissions.skinsApplyPermission)) {
			refuse(player, plugin.messages.skinsNoPermission);
			return;
		}
		// A skin item needs its uuid, texture and display name.
		if(!plugin.isSkinItem(e.getCursor())) {
			refuse(player, plugin.messages.corruptedSkin);
			return;
		}
		// The skin compound holds the texture, display name and the optional strict permission,
		// its message and the rename.
		NBTCompound skinCompound = new NBTItem(e.getCursor()).getCompound(NbtTag.SKIN);
		// A strict skin needs its own permission to be applied. Its message is stored uncoloured
		// on the item; an item without one gets the general message, which names the permission.
		if(skinCompound.hasKey(NbtTag.SKIN_STRICT_PERMISSION)) {
			String permission = skinCompound.getString(NbtTag.SKIN_STRICT_PERMISSION);
			if(!player.hasPermission(permission)) {
				String message = skinCompound.hasKey(NbtTag.SKIN_STRICT_PERMISSION_MESSAGE) ? skinCompound.getString(NbtTag.SKIN_STRICT_PERMISSION_MESSAGE) : plugin.messages.cannotApplySkin;
				refuse(player, LocalUtils.colorize(message.replace("{PERMISSION}", permission)));
				return;
			}
		}
		// The rename stays null when the skin has none, and a listener of the apply event may set
		// or change it along with the texture.
		String rename = skinCompound.hasKey(NbtTag.SKIN_RENAME) ? skinCompound.getString(NbtTag.SKIN_RENAME) : null;
		BackpackSkinApplyEvent skinApplyEvent = new BackpackSkinApplyEvent(player, skinCompound.getString(NbtTag.SKIN_TEXTURE), rename);
		Bukkit.getServer().getPluginManager().callEvent(skinApplyEvent);
		// A cancelled apply event returns with the click already cancelled, so the cursor and the
		// backpack stay as they were.
		if(skinApplyEvent.isCancelled()) { return; }
		
		// Only the head changes; the backpack data is written back by finishApply. The old head
		// data is removed first, because on the NBT route addTexture adds a texture entry after
		// the existing one instead of replacing it.
		NBTItem headItem = new NBTItem(e.getCurrentItem().clone());
		headItem.removeKey("SkullOwner");
		// The texture is added under a fresh random UUID on the copy, so the clicked item is only
		// replaced in finishApply.
		ItemStack skinnedItemStack = ItemUtils.addTexture(headItem.getItem(), skinApplyEvent.getNewTexture(), UUID.randomUUID());
		// Without a new display name the backpack keeps the name it had.
		if(skinApplyEvent.getNewDisplayName()!=null) {
			ItemMeta itemMeta = skinnedItemStack.getItemMeta();
			itemMeta.setDisplayName(LocalUtils.colorize(skinApplyEvent.getNewDisplayName()));
			skinnedItemStack.setItemMeta(itemMeta);
		}
		// A backpack without a stored tier passes 0, and finishApply writes a tier only above 0,
		// so the tier stays absent.
		int tier = backpackCompound.hasKey(NbtTag.BACKPACK_TIER) ? backpackCompound.getInteger(NbtTag.BACKPACK_TIER) : 0;
		// {SKIN} is filled with the skin item's stored display name, coloured.
		finishApply(e, player, skinnedItemStack, backpackCompound, tier,
				plugin.messages.skinApplied.replace("{SKIN}", LocalUtils.colorize(skinCompound.getString(NbtTag.SKIN_DISPLAYNAME))));
	}
	
	/**
	 * Applies the upgrade on the cursor to the clicked backpack. Tier upgrades raise the tier the
	 * backpack opens with; its saved contents then open in the bigger inventory. The owner and
	 * buyer skin upgrades change the head to the player's or the buyer's and keep the tier.
	 */
	private void applyUpgrade(InventoryClickEvent e, Player player, NBTCompound backpackCompound) {
		// A null apply permission means any player may apply upgrades.
		if(plugin.permissions.upgradesApplyPermission!=null && !player.hasPermission(plugin.permissions.upgradesApplyPermission)) {
			refuse(player, plugin.messages.upgradesNoPermission);
			return;
		}
		NBTCompound upgradeCompound = new NBTItem(e.getCursor()).getCompound(NbtTag.UPGRADE);
		// All three keys must be present; a missing one marks the item as corrupted.
		if(!upgradeCompound.hasKey(NbtTag.UPGRADE_UUID) || !upgradeCompound.hasKey(NbtTag.UPGRADE_TYPE) || !upgradeCompound.hasKey(NbtTag.UPGRADE_TYPE_IDENTIFIER)) {
			refuse(player, plugin.messages.corruptedUpgrade);
			return;
		}
		// The type id and the identifier must name the same type, and that upgrade must be
		// loaded, since its settings are read below.
		UpgradeType upgradeType = UpgradeType.getById(upgradeCompound.getInteger(NbtTag.UPGRADE_TYPE));
		// upgradesLevelMap is keyed by the upgrade type's id.
		UpgradeData upgradeData = upgradeType==null ? null : plugin.upgradesLevelMap.get(upgradeType.getId());
		if(upgradeType==null || upgradeType!=UpgradeType.getByIdentifier(upgradeCompound.getString(NbtTag.UPGRADE_TYPE_IDENTIFIER)) || upgradeData==null) {
			refuse(player, plugin.messages.unknownUpgrade);
			return;
		}
		// The buyer skin upgrade carries the buyer it shows.
		UUID buyerUUID = null;
		if(upgradeType==UpgradeType.BUYER_SKIN) {
			try {
				// Any exception from reading or parsing the stored uuid leaves buyerUUID null,
				// which is then refused as corrupted along with a missing buyer name.
				buyerUUID = UUID.fromString(upgradeCompound.getString(NbtTag.UPGRADE_BUYER_UUID));
			}catch(Exception ignored) {}
			if(buyerUUID==null || !upgradeCompound.hasKey(NbtTag.UPGRADE_BUYER_NAME)) {
				refuse(player, plugin.messages.corruptedUpgrade);
				return;
			}
		}
		// A strict upgrade may only be applied by players who hold its permission, and it refuses
		// with its own message.
		if(upgradeData.isStrict() && !upgradeData.hasPermission(player)) {
			refuse(player, upgradeData.getCannotApplyPermission());
			return;
		}
		// Only a backpack that was opened and closed once has a uuid, a tier and saved contents.
		// Any other backpack is refused, so no items can be lost.
		if(!backpackCompound.hasKey(NbtTag.BACKPACK_UUID) || !backpackCompound.hasKey(NbtTag.BACKPACK_CONTENT) || !backpackCompound.hasKey(NbtTag.BACKPACK_TIER)) {
			refuse(player, plugin.messages.cannotUpgradeSecutiry);
			return;
		}
		// The tier keeps its old value for the owner and buyer skin upgrades, which change only
		// the head.
		int oldTier = backpackCompound.getInteger(NbtTag.BACKPACK_TIER);
		int newTier = oldTier;
		// The one-tier upgrade adds a single tier up to 6: tier 3 becomes 4, and a tier 6 backpack
		// is refused.
		if(upgradeType==UpgradeType.ONE_TIER) {
			if(oldTier>=6) {
				refuse(player, plugin.messages.upgradeAlreadyLastTier);
				return;
			}
			newTier = oldTier+1;
		}else if(upgradeType!=UpgradeType.OWNER_SKIN && upgradeType!=UpgradeType.BUYER_SKIN) {
			// The direct tier upgrades have the ids 2 to 6, the tier they give.
			newTier = upgradeType.getId();
			// A direct upgrade must raise the tier: a tier 3 backpack takes the id 5 upgrade to
			// reach tier 5, but the id 3 upgrade is refused because 3 is not above 3.
			if(newTier<=oldTier) {
				refuse(player, plugin.messages.upgradeBackpackTierIsGreater);
				return;
			}
		}
		// Skin upgrades report the same old and new tier; a cancelled event returns with the click
		// already cancelled and nothing changed.
		BackpackUpgradeEvent upgradeEvent = new BackpackUpgradeEvent(player, upgradeType, oldTier, newTier);
		Bukkit.getServer().getPluginManager().callEvent(upgradeEvent);
		if(upgradeEvent.isCancelled()) { return; }
		
		// The clicked item is copied, so it only changes when finishApply puts the result in the
		// slot.
		ItemStack upgradedItemStack = e.getCurrentItem().clone();
		String message;
		if(upgradeType==UpgradeType.OWNER_SKIN || upgradeType==UpgradeType.BUYER_SKIN) {
			SkullMeta skullMeta = (SkullMeta)upgradedItemStack.getItemMeta();
			String rename = null;
			if(upgradeType==UpgradeType.OWNER_SKIN) {
				// The owner skin shows the head of the player applying the upgrade.
				LocalUtils.setSkullOwner(player, skullMeta);
				// The owner skin renames only when its OwnerSkinUpgrade settings carry a rename,
				// which is built for the applying player.
				if(upgradeData instanceof OwnerSkinUpgrade && ((OwnerSkinUpgrade)upgradeData).hasRename()) {
					rename = upgradeData.getRename(player);
				}
				message = plugin.messages.upgradeOwnerSkin;
			}else {
				LocalUtils.setSkullOwner(upgradeCompound.getString(NbtTag.UPGRADE_BUYER_NAME), buyerUUID, skullMeta);
				// The rename was filled in for the buyer when the upgrade was bought.
				if(upgradeCompound.hasKey(NbtTag.UPGRADE_RENAME)) {
					rename = upgradeCompound.getString(NbtTag.UPGRADE_RENAME);
				}
				// Named after its buyer, as the item is, not after the player applying it.
				message = plugin.messages.upgradeBuyerSkin.replace("{UPGRADE}", e.getCursor().getItemMeta().getDisplayName());
			}
			// Without a rename the backpack keeps its current display name.
			if(rename!=null) {
				skullMeta.setDisplayName(LocalUtils.colorize(rename));
			}
			upgradedItemStack.setItemMeta(skullMeta);
			// The buyer message already had {UPGRADE} replaced by the cursor item's name, so this
			// only fills the owner skin message, with the upgrade's name for this player.
			message = message.replace("{UPGRADE}", upgradeData.getDisplayName(player));
		}else {
			// A tier holds 9 slots, so tier 2 to tier 4 reads 18 to 36.
			message = (upgradeType==UpgradeType.ONE_TIER ? plugin.messages.oneUpgradeSuccess : plugin.messages.directUpgradeSuccess)
					.replace("{OLD_SIZE}", String.valueOf(oldTier*9)).replace("{NEW_SIZE}", String.valueOf(newTier*9));
		}
		// Tier upgrades pass the new tier; skin upgrades pass the old one, which finishApply
		// writes back unchanged.
		finishApply(e, player, upgradedItemStack, backpackCompound, newTier, message);
	}
	
	/**
	 * Ends an apply shared by skins and upgrades. The backpack's tier (when above 0), uuid and
	 * saved contents are written onto the changed item, which replaces the clicked one, and one
	 * item is taken off the cursor.
	 */
	private void finishApply(InventoryClickEvent e, Player player, ItemStack appliedItemStack, NBTCompound backpackCompound, int tier, String message) {
		// The applied item is a changed copy of the clicked backpack; its backpack compound is
		// reused when present or created otherwise.
		NBTItem nbtItem = new NBTItem(appliedItemStack);
		NBTCompound compound = nbtItem.hasKey(NbtTag.BACKPACK) ? nbtItem.getCompound(NbtTag.BACKPACK) : nbtItem.addCompound(NbtTag.BACKPACK);
		// A tier of 0 is not written, so a skin applied to a backpack with no stored tier leaves
		// the tier absent.
		if(tier>0) {
			compound.setInteger(NbtTag.BACKPACK_TIER, tier);
		}
		// The uuid and the saved contents are copied from the clicked item's compound, so the
		// backpack keeps its identity and items after the change.
		if(backpackCompound.hasKey(NbtTag.BACKPACK_UUID)) {
			compound.setString(NbtTag.BACKPACK_UUID, backpackCompound.getString(NbtTag.BACKPACK_UUID));
		}
		if(backpackCompound.hasKey(NbtTag.BACKPACK_CONTENT)) {
			compound.setByteArray(NbtTag.BACKPACK_CONTENT, backpackCompound.getByteArray(NbtTag.BACKPACK_CONTENT));
		}
		// setCurrentItem writes the slot directly, which still takes effect although the click
		// itself is cancelled.
		e.setCurrentItem(nbtItem.getItem());
		// Only after the slot is replaced is one skin or upgrade item used up.
		takeOneFromCursor(e);
		player.sendMessage(message);
		player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
	}
	
	/**
	 * Uses up one skin or upgrade item: a single item leaves the cursor empty, and a stack loses
	 * one.
	 */
	private void takeOneFromCursor(InventoryClickEvent e) {
		ItemStack cursorItemStack = e.getCursor();
		// With one item left the cursor is cleared; otherwise the amount drops by one and the
		// stack is set back, so a stack of 4 leaves 3.
		if(cursorItemStack.getAmount()<=1) {
			e.getView().setCursor(null);
		}else {
			cursorItemStack.setAmount(cursorItemStack.getAmount()-1);
			e.getView().setCursor(cursorItemStack);
		}
	}
	
	/**
	 * Shared refusal: the given message is sent and the anvil sound plays, and nothing else
	 * changes.
	 */
	private void refuse(Player player, String message) {
		player.sendMessage(message);
		player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
	}
	
}
