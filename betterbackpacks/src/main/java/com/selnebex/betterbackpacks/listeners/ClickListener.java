package com.selnebex.betterbackpacks.listeners;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.api.events.BackpackTankUseEvent;
import com.selnebex.betterbackpacks.enums.TankType;
import com.selnebex.betterbackpacks.others.BackpackHolder;
import com.selnebex.betterbackpacks.others.NbtTag;
import com.selnebex.betterbackpacks.others.TierBackpack;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ClickListener implements Listener {

	private BetterBackpacks plugin;
	private boolean honeyAllowed;
	private boolean powderSnowAllowed;
	private Material HONEY_BOTTLE,POWDER_SNOW_BUCKET;
	
	public ClickListener(BetterBackpacks plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, plugin);

		// The materials are looked up by name, so the plugin also loads on servers that lack them.
		// The flags record whether each one exists, and every tank branch that uses the material
		// checks its flag first.
		honeyAllowed = LocalUtils.findMaterialOrDefault("HONEY_BOTTLE", null)!=null;
		powderSnowAllowed = LocalUtils.findMaterialOrDefault("POWDER_SNOW_BUCKET", null)!=null;
		// When the material is missing, GLASS is assigned so the field is never null. Because
		// every comparison is guarded by the flag, a GLASS item never reaches a honey or powder
		// snow branch.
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
     * The handler runs at LOW priority, so the cancellations set here are already in place when
     * listeners at higher priorities run.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onClick(InventoryClickEvent e) {
    	// Only inventories whose holder is a BackpackHolder are handled. Clicks in any other
    	// inventory are left untouched.
    	if(e.getInventory().getHolder() instanceof BackpackHolder){
    		BackpackHolder backpackHolder = (BackpackHolder)e.getInventory().getHolder();
    		final Player player = (Player)e.getWhoClicked();
    		// The holder type selects the screen. 0 is the main GUI, 1 the unique backpacks list,
    		// 2 the unique backpack tiers, and 3 an opened backpack. Any other type falls to the
    		// final else, which cancels every click.
    		if(backpackHolder.getType()==0) { //MAIN GUI
    			// Every click on the main GUI is cancelled so its items cannot be taken, and the
    			// slot actions below run by hand.
    			e.setCancelled(true);
    			if(e.getRawSlot()==1) {
    				player.closeInventory();
    			} else if(e.getRawSlot()==33 && player.hasPermission(plugin.permissions.adminPermission) && 
    					(e.getCurrentItem()!=null && e.getCurrentItem().getType()==plugin.backpackMaterial)) {
    				int tier = backpackHolder.getTier();
    				
    				// The copy always gets a new random UUID, so two handed-out backpacks never
    				// share one. The tier from the holder is written only when the item has no
    				// backpack compound yet; an existing compound keeps its own tier.
    				NBTItem nbtItem = new NBTItem(e.getCurrentItem());
    				if(nbtItem.hasKey(NbtTag.BACKPACK)) {
    					NBTCompound backCompound = (NBTCompound)nbtItem.getCompound(NbtTag.BACKPACK);
    					backCompound.setString(NbtTag.BACKPACK_UUID, UUID.randomUUID().toString());
    				}else {
    					NBTCompound backCompound = (NBTCompound)nbtItem.addCompound(NbtTag.BACKPACK);
    					backCompound.setInteger(NbtTag.BACKPACK_TIER,tier);
    					backCompound.setString(NbtTag.BACKPACK_UUID, UUID.randomUUID().toString());
    				}
    				player.getInventory().addItem(nbtItem.getItem());
    				player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
    			} else if(e.getRawSlot()>=2 && e.getRawSlot()<=7){
    				// Raw slots 2 to 7 map to tiers 1 to 6. For example, slot 4 opens the tier 3
    				// recipe.
    				int tier = e.getRawSlot()-1;
    				// The recipe opens only when one exists for the tier and the player is allowed
    				// that tier. Otherwise the configured message for that tier is sent instead.
    				if(plugin.backpacksRecipesMap.containsKey(tier) && plugin.hasTierAllowed(player, tier)) {
    					player.openInventory(plugin.backpacksRecipesMap.get(tier));
    				}else {
    					player.sendMessage(plugin.backpackRecipeMessageMap.get(tier));
    					player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				}
    			}
    		} else if(backpackHolder.getType()==1) { //UNIQUE BACKPACKS
    			e.setCancelled(true);
    			// When unique backpacks are disabled, this screen closes on any click.
    			if(!plugin.uniqueBackpacks) {
    				player.closeInventory();
    				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				return;
    			}
    			// uniqueBackpacksMap is keyed by raw slot. Clicks on unmapped slots, or from
    			// players without the admin permission, do nothing beyond the cancel above.
    			if(plugin.uniqueBackpacksMap.containsKey(e.getRawSlot()) && player.hasPermission(plugin.permissions.adminPermission)) {
    				player.closeInventory();
    				plugin.openUniqueTierGUI(player,plugin.uniqueBackpacksMap.get(e.getRawSlot()));
    				player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
    			}
    		}else if(backpackHolder.getType()==2) { //UNIQUE BACKPACK TIERS
    			e.setCancelled(true);
    			// The tier screen is admin-only. Anyone else is closed out on their first click.
    			if(!player.hasPermission(plugin.permissions.adminPermission)) {
    				player.closeInventory();
    				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				return;
    			}
    			// Raw slot 10 returns to the unique backpacks list.
    			if(e.getRawSlot()==10) {
    				player.closeInventory();
    				player.openInventory(plugin.uniqueInventory);
    				player.playSound(player.getLocation(), plugin.sounds.CLICK_OFF, 1, 1);
    			}else if(e.getRawSlot()>=11 && e.getRawSlot()<=16) {
    				player.closeInventory();
    				// When the inventory is full (firstEmpty -1), no backpack is given and only
    				// the failure sound plays. The screen has already been closed either way.
    				if(player.getInventory().firstEmpty()==-1) {
    					player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				}else {
    					// Raw slots 11 to 16 map to tiers 1 to 6. For example, slot 13 gives tier
    					// 3.
    					int tier = e.getRawSlot()-10;
    					
    					ItemStack itemStack = backpackHolder.getNbtItem().getItem();
    					
    					// The display name and lore are applied to the stack first, and then the
    					// NBT wrapper is built from it. That way the tier and UUID written next
    					// end up on the final item. The tier lookup assumes tierBackpacksMap has
    					// an entry for each of tiers 1 to 6.
    					ItemMeta itemMeta = itemStack.getItemMeta();
    					TierBackpack tierBackpack = plugin.tierBackpacksMap.get(tier);
    					itemMeta.setDisplayName(tierBackpack.getDisplayname());
    					itemMeta.setLore(tierBackpack.getLore());
    					itemStack.setItemMeta(itemMeta);
    					
    					NBTItem backpackItem = new NBTItem(itemStack);
    					// An existing backpack compound is reused so its other keys stay. The tier
    					// is always overwritten and a new UUID is always assigned.
    					NBTCompound backpackCompound = backpackItem.hasKey(NbtTag.BACKPACK) ? backpackItem.getCompound(NbtTag.BACKPACK) : backpackItem.addCompound(NbtTag.BACKPACK);
    					backpackCompound.setInteger(NbtTag.BACKPACK_TIER, tier);
    					backpackCompound.setString(NbtTag.BACKPACK_UUID, UUID.randomUUID().toString());
    					
    					player.getInventory().addItem(backpackItem.getItem());
    					player.playSound(player.getLocation(), plugin.sounds.EXP_ORB, 1, 1);
    				}
    			}
    		}else if(backpackHolder.getType()==3) { //BACKPACKS INVENTORY
    			// Only the player recorded as opener may change this backpack. Clicks from anyone
    			// else viewing the same inventory are cancelled with no message.
    			if(!player.getUniqueId().equals(backpackHolder.getOpener())) {
    				e.setCancelled(true);
    				return;
    			}
    			
    			//IF OPENER TRIES NUMBER KEY
    			if(e.getClick()==ClickType.NUMBER_KEY) {
    				// A null message means the action bar is skipped, but the sound and the cancel
    				// still happen.
    				if(plugin.messages.cannotNumberKey!=null){
        				LocalUtils.sendActionBar(plugin, player, plugin.messages.cannotNumberKey);
        			}
    				player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND, 1, 1);
    				e.setCancelled(true);
    				return;
    			}
    			
    			//SPECIAL CHECK FOR SPECIAL MATERIALS WITH RIGHT-CLICK IF DISABLED.
    			ItemStack clickedItemStack = e.getCurrentItem();
    			// A material in disabledLeftClickMaterials is checked here only against RIGHT and
    			// SHIFT_RIGHT clicks. Other click types on it continue to the checks below.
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
    				// This covers every slot other than the two tanks. The click goes ahead
    				// normally unless it lands in the player's own inventory on an item of the
    				// backpack material. Only that case needs the nesting check below.
    				if(e.getClickedInventory()==null || !(e.getClickedInventory().getHolder() instanceof Player) || clickedItemStack==null || clickedItemStack.getType()!=plugin.backpackMaterial) {
    					return;
    				}
    				
    				//BACKPACK IN PLAYER INV.
    				NBTItem nbtItem = new NBTItem(clickedItemStack);
    				if(nbtItem.hasKey(NbtTag.BACKPACK)) {
    					// With backpackception off, no backpack item in the player's own inventory
    					// can be clicked while a backpack is open. With it on, only the backpack
    					// whose UUID matches the open one is blocked, so a backpack cannot be
    					// moved into itself.
    					if(!plugin.backpackception) {
    						e.setCancelled(true);
    					}else {
    						NBTCompound backCompound = nbtItem.getCompound(NbtTag.BACKPACK);
    						// A backpack compound without a UUID is never blocked here, even with
    						// backpackception on.
    						if(backCompound.hasKey(NbtTag.BACKPACK_UUID)) {
    	    					String backpackUUID = backCompound.getString(NbtTag.BACKPACK_UUID);
    	    					if(backpackHolder.getBackpackUUID().equals(backpackUUID)) {
    	    						e.setCancelled(true);
    	    					}
    						}
    					}
    				}
    				return;
    			}
    			
    			//TANK
    			ItemStack cursorItemStack = e.getCursor();
    			// An empty cursor cannot fill or drain a tank, so the click ends here and stays
    			// cancelled.
    			if(cursorItemStack==null || cursorItemStack.getType()==Material.AIR) { return; }

    			// Raw slot 0 maps to the first (left) tank and raw slot 8 to the second. Only
    			// those two slots reach this point, because every other slot returned above.
    			int tankType = e.getRawSlot()==0 ? backpackHolder.getFirstTankType() : backpackHolder.getSecondTankType();
    			int tankLevel = e.getRawSlot()==0 ? backpackHolder.getFirstTankLevel() : backpackHolder.getSecondTankLevel();
    			boolean isLeftTank = (e.getRawSlot()==0);
    			
    			//START TANK CHECKS
    			if(tankType==-1) { // Empty tank, the first fill sets the tank type.
    				// The amount check guards against a zero-size stack reaching the decrement
    				// below.
    				if(cursorItemStack.getAmount()>0) {
    					if(cursorItemStack.getType()==Material.WATER_BUCKET) {
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 0, 1, TankType.WATER, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						// The API event is fired before anything changes. A listener that
    						// cancels it leaves the cursor, the tank state and the display exactly
    						// as they were.
    						if(tankUseEvent.isCancelled()) { return; }
    						// A single filled container on the cursor is swapped for its empty
    						// form. For a stack, one is removed and the empty container goes into
    						// the player inventory instead. Whatever addItem cannot fit is dropped
    						// at the player's feet, so the container is not lost.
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
	    						// Tank type ids are 0 water, 1 lava, 2 milk, 3 honey and 4 powder
	    						// snow. tanksMap is looked up by the same id, and getDisplay takes
	    						// the level.
	    						backpackHolder.setFirstTankType(0); //WATER
	    						backpackHolder.setFirstTankLevel(1); //1
    						}else {
	    						backpackHolder.setSecondTankType(0); //WATER
	    						backpackHolder.setSecondTankLevel(1); //1
    						}
    						player.playSound(player.getLocation(), plugin.sounds.WATER, 1, 1);
    						// The clicked slot is redrawn at level 1 of the new type. This display
    						// is the only visible record of the change until the holder state is
    						// saved elsewhere.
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
    							// Honey fills with a bottle, so the glass bottle, not a bucket, is
    							// what comes back.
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
    				return;
    			}
    			
    			if(tankType==0) { //(0, water) tank type
    				if(cursorItemStack.getAmount()>0) {
    					if(cursorItemStack.getType()==Material.WATER_BUCKET) {
    						// A tank holds at most 6 levels. At level 5 one more bucket gives 6;
    						// at 6 the click returns before the event fires and the bucket stays
    						// on the cursor.
    						if(tankLevel>=6) {return;}
    						// The event carries the old and the new level. For example, filling
    						// from 3 reports 3 to 4.
    						BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, tankLevel, tankLevel+1, TankType.WATER, isLeftTank);
    						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
    						if(tankUseEvent.isCancelled()) { return; }
    						if(isLeftTank) {
    							// The level is raised before the display is rebuilt, so getDisplay
    							// receives the new level.
    							backpackHolder.setFirstTankLevel(backpackHolder.getFirstTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getFirstTankLevel()));
    						}else {
    							backpackHolder.setSecondTankLevel(backpackHolder.getSecondTankLevel()+1);
	    						e.setCurrentItem(plugin.tanksMap.get(0).getDisplay(backpackHolder.getSecondTankLevel()));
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
    						player.playSound(player.getLocation(), plugin.sounds.WATER, 1, 1);
    					}else if(cursorItemStack.getType()==Material.BUCKET) {
    						if(isLeftTank) {
	    						// Draining at level 1 or below returns the tank to its empty
	    						// state, type -1 and level 0, with the shared empty-tank display.
	    						// The next fill can then choose any type again.
	    						if(backpackHolder.getFirstTankLevel()<=1) {
	    							BackpackTankUseEvent tankUseEvent = new BackpackTankUseEvent(player, 1, 0, TankType.WATER, isLeftTank);
	        						Bukkit.getServer().getPluginManager().callEvent(tankUseEvent);
	        						if(tankUseEvent.isCancelled()) { return; }
	    							backpackHolder.setFirstTankType(-1);
	    							backpackHolder.setFirstTankLevel(0);
	    							e.setCurrentItem(plugin.emptyTank);
	    						}else {
	    							// Above level 1, only the level drops by one and the type is
	    							// kept. For example, 4 becomes 3 and shows display 3.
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
    						// Draining works like filling but in reverse. A single empty bucket on
    						// the cursor becomes the filled bucket; from a stack, one is taken and
    						// the filled bucket goes to the inventory, or to the ground when the
    						// inventory is full.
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
    		}else {
    			e.setCancelled(true);
    		}
    	}
    }
	
}
