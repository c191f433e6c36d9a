/*
 * Builds player-head items, with a custom skin texture, an owner, or a display name and lore, plus
 * items carrying a durability value, on servers whose item APIs differ. The static block runs once
 * at class load and probes which mechanisms work: the old three-argument ItemStack constructor,
 * the skull meta's private 'profile' field, a setProfile method, setOwningPlayer or setOwner, and
 * whether the NBTAPI plugin is loaded. The results go into static flags and reflective handles.
 * Each public method reads those flags to pick a path: GameProfile through setProfile or the
 * field, else NBT tags through NBTAPI, else a plain head. Every new head starts as a clone of one
 * shared sample item.
 */
package com.selnebex.betterbackpacks.utils;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;
import de.tr7zw.nbtapi.NBTListCompound;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemUtils {

	/**
	 * Template head built once in the static block. Within this class it is only ever cloned, so
	 * changes callers make to returned heads never reach it.
	 */
	private static ItemStack headItemSample;
	/**
	 * Set to true only after a throwaway head's meta accepted a GameProfile through the private
	 * 'profile' field. Each texturing method checks this flag before NBTAPI.
	 */
	private static boolean gameProfileSupport = false;
	private static boolean setOwningPlayerSupport = false;
	/**
	 * When this and gameProfileSupport are both true, the texturing methods use setProfile and
	 * skip PROFILE_FIELD.
	 */
	private static boolean methodSetProfileSupport = false;
	private static boolean oldItemStackSupport;
	private static boolean nbtAPISupport;

	/**
	 * Stays null when the Material, int, short constructor is missing. oldItemStackSupport then
	 * stays false, so createDurabilityItem never calls it.
	 */
	public static Constructor<?> CONSTRUCTOR_ITEM_STACK_OLD = null;
	public static Field PROFILE_FIELD = null;
	public static Method METHOD_SET_PROFILE = null;
	public static Method METHOD_SET_OWNER = null;
	
	static {
        try {
			CONSTRUCTOR_ITEM_STACK_OLD = ItemStack.class.getConstructor(Material.class,int.class,short.class);
			oldItemStackSupport = true;
			LocalUtils.logp("Old ItemStack constructor is available!");
		} catch (Throwable e) {
			oldItemStackSupport = false;
			LocalUtils.logp("Old ItemStack constructor is not available!");
		}
        
		// The material's name decides how the template is made: PLAYER_HEAD needs no data value,
		// while any other head material is created with data value 3.
		Material head = LocalUtils.findMaterial("PLAYER_HEAD","SKULL_ITEM");
		if(head.name().equals("PLAYER_HEAD")) {
			headItemSample = new ItemStack(head);
		}else {
			try {
				// A null constructor or a failed call is caught here and falls back to the direct
				// constructor with the same data value 3.
				headItemSample = (ItemStack) CONSTRUCTOR_ITEM_STACK_OLD.newInstance(head,1,(byte)3);
			} catch (Throwable e) {
				headItemSample = new ItemStack(head,1,(short)3);
			}
		}
		
		// Probe that writes a throwaway GameProfile with a fixed texture into the private
		// 'profile' field of a cloned head. Any failure leaves gameProfileSupport false and
		// PROFILE_FIELD null. Such failures include a missing field, a type mismatch or a failed
		// cast.
		try {
	    	ItemStack head2 = headItemSample.clone();
	        SkullMeta meta = (SkullMeta) head2.getItemMeta();
	        // The profile name is the first 16 characters of a random UUID string. For example,
	        // "3f2a9c1e-7b4d-4a5e-..." gives "3f2a9c1e-7b4d-4a".
	        String uuidSub = UUID.randomUUID().toString().substring(0, 16);
	        GameProfile profile = new GameProfile(UUID.randomUUID(), uuidSub);
	        profile.getProperties().put("textures", new Property("textures", "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0="));
	        PROFILE_FIELD=meta.getClass().getDeclaredField("profile");
	        PROFILE_FIELD.setAccessible(true);
	        PROFILE_FIELD.set(meta, profile);
	        head2.setItemMeta(meta);
	        gameProfileSupport = true;
	        LocalUtils.logp("GameProfile field is available for heads. Hooking..");
	    } catch (Throwable e) {
	    	PROFILE_FIELD = null;
	    	LocalUtils.logp("GameProfile field is not available for heads. Using NBTAPI if available..");
	    }
		
		try {
			// Only the method's existence is checked, because setOwnerPlayer calls it directly.
			// setOwner is looked up only when this lookup fails, so METHOD_SET_OWNER stays null on
			// servers that have both methods.
			SkullMeta.class.getMethod("setOwningPlayer",OfflinePlayer.class);
			LocalUtils.logp("SkullMeta#setOwningPlayer method is available for heads.");
			setOwningPlayerSupport = true;
		}catch (Throwable e) {
			try {
				METHOD_SET_OWNER = SkullMeta.class.getMethod("setOwner",String.class);
				LocalUtils.logp("SkullMeta#setOwner method is available for heads.");
			}catch (Throwable e2) {
				LocalUtils.logp("SkullMeta#setOwner method is not available for heads. Using NBTAPI if available..");
			}
		}
		
		// Second probe, separate from the field probe. It looks up setProfile on the SkullMeta
		// type itself and invokes it with a profile whose name is null. On failure,
		// methodSetProfileSupport stays false.
		try {
			ItemStack head2 = headItemSample.clone();
	        SkullMeta meta = (SkullMeta) head2.getItemMeta();
	        GameProfile profile = new GameProfile(UUID.randomUUID(), null);
	        profile.getProperties().put("textures", new Property("textures", "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0="));
	        METHOD_SET_PROFILE = SkullMeta.class.getDeclaredMethod("setProfile", GameProfile.class);
	        METHOD_SET_PROFILE.setAccessible(true);
	        METHOD_SET_PROFILE.invoke(meta, profile);
	        head2.setItemMeta(meta);
	        methodSetProfileSupport = true;
	        LocalUtils.logp("GameProfile setProfile method is available for heads. Using..");
	    } catch (Throwable e) {
	    	METHOD_SET_PROFILE = null;
	    	LocalUtils.logp("GameProfile setProfile is not available for heads. Ignoring..");
	    }
		
		//Check if NBTAPI plugin is available.
		nbtAPISupport = Bukkit.getServer().getPluginManager().getPlugin("NBTAPI") != null;
	}
	
	/**
	 * This method call will set the player owner to the specified player.
	 * 
	 * @param meta			skull meta to modify
	 * @param uuid			player uuid, may be null to look up by name
	 * @param playerName	player name
	 * @return the given meta
	 */
	public static SkullMeta setOwnerPlayer(SkullMeta meta,UUID uuid,String playerName) {
		// Resolves the owner by UUID when one is given, and by name otherwise. The reflective
		// setOwner path passes only the name and ignores uuid. With neither method available, the
		// meta comes back unchanged.
		if(setOwningPlayerSupport) {
			meta.setOwningPlayer(uuid == null ? Bukkit.getOfflinePlayer(playerName) : Bukkit.getOfflinePlayer(uuid));
		}else {
			if(METHOD_SET_OWNER != null) {
				try {
					METHOD_SET_OWNER.invoke(meta, playerName);
				}catch (Throwable e) {
					// A failed call is only logged, and the meta is still returned. The full stack
					// trace is printed only in debug mode.
					if(BetterBackpacks.getInstance().debugMode) {
						LocalUtils.logp("SkullMeta#setOwner failed using reflections. Stacktrace is because debug mode is enabled!");
						e.printStackTrace();
					}else {
						LocalUtils.logp("SkullMeta#setOwner failed using reflections: " + e.getMessage());
					}
				}
			}
		}
		return meta;
	}
	
	/**
	 * Gets a copy of the skull item created globally.
	 * 
	 * @return head base
	 */
	public static ItemStack getHeadBase() {
		// A clone, so callers can change the returned item without touching the shared template.
		return headItemSample.clone();
	}
	
	/**
	 * This method build a {@link ItemStack} of a custom head based on the given texture.
	 * NBT API could be required in case this method is called in a server version that doesn't support "GameProfile".
	 * 
	 * @param texture
	 * @param uuid
	 * @return item stack of skull
	 */
	public static ItemStack buildHead(String texture,UUID uuid) {
		ItemStack head = headItemSample.clone();
		// An empty texture returns the plain head. A null texture throws at isEmpty.
		if(texture.isEmpty()) {
			return head;
		}
		
		if(gameProfileSupport) {
			SkullMeta meta = (SkullMeta) head.getItemMeta();
			
			// The profile carries the caller's uuid and no name. Only its textures property holds
			// the given value.
			GameProfile profile = new GameProfile(uuid, null);
			profile.getProperties().put("textures", new Property("textures", texture));
			
			// The field path runs only when the setProfile probe failed.
			if(!methodSetProfileSupport) {
		        try {
		            // A reflection failure here is swallowed; the error is printed only in debug
		            // mode. The head then goes on untextured.
		            PROFILE_FIELD.set(meta, profile);
		        } catch (Throwable e) {
		            if(BetterBackpacks.getInstance().debugMode) {
		            	LocalUtils.logp("Error with reflections for 'profile' field. This is a debug message!");
						e.printStackTrace();
					}
		        }
		        head.setItemMeta(meta);
		        // The returned object is a new ItemStack rebuilt from the serialized map of the
		        // textured head, not the clone itself.
		        head = ItemStack.deserialize(head.serialize());
			}else {
				try {
					METHOD_SET_PROFILE.invoke(meta, profile);
		        } catch (Throwable e) {
		        	if(BetterBackpacks.getInstance().debugMode) {
		        		LocalUtils.logp("Error with reflections for 'setProfile' method. This is a debug message!");
						e.printStackTrace();
					}
		        }
		        head.setItemMeta(meta);
			}
		}else if(nbtAPISupport){
			// Starts from a fresh template clone rather than head. The result is the same, because
			// head is still untouched at this point. It writes SkullOwner.Id, then one entry in
			// SkullOwner.Properties.textures.
			NBTItem nbtItem = new NBTItem(headItemSample.clone());
			NBTCompound skullOwnerCompound = nbtItem.addCompound("SkullOwner");
			LocalUtils.setUUID(skullOwnerCompound, "Id",uuid);
			NBTCompound properties = skullOwnerCompound.addCompound("Properties");
			NBTListCompound textures = properties.getCompoundList("textures").addCompound();
			// Every texture gets this same fixed Signature string; only Value changes between
			// calls.
			textures.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
			textures.setString("Value", texture);
			return nbtItem.getItem();
		}
		// This point is reached with texture unapplied when neither GameProfile nor NBTAPI is
		// available, which is the case isCustomHeadSupported reports as false.
		return head;
	}
	
	/**
	 * This method build a {@link ItemStack} of a custom head based on the given texture.
	 * NBT API could be required in case this method is called in a server version that doesn't support "GameProfile".
	 * 
	 * @param texture
	 * @return item stack of skull
	 */
	public static ItemStack buildHead(String texture) {
		// Same steps as buildHead(String, UUID), except that each call draws a random profile id.
		// Two heads made with the same texture therefore get different ids.
		ItemStack head = headItemSample.clone();
		if(texture.isEmpty()) {
			return head;
		}
		
		if(gameProfileSupport) {
			SkullMeta meta = (SkullMeta) head.getItemMeta();
			
			GameProfile profile = new GameProfile(UUID.randomUUID(), null);
			profile.getProperties().put("textures", new Property("textures", texture));
			
			if(!methodSetProfileSupport) {
		        try {
		            PROFILE_FIELD.set(meta, profile);
		        } catch (Throwable e) {
		            if(BetterBackpacks.getInstance().debugMode) {
		            	LocalUtils.logp("Error with reflections for 'profile' field. This is a debug message!");
						e.printStackTrace();
					}
		        }
		        head.setItemMeta(meta);
		        head = ItemStack.deserialize(head.serialize());
			}else {
				try {
					METHOD_SET_PROFILE.invoke(meta, profile);
		        } catch (Throwable e) {
		        	if(BetterBackpacks.getInstance().debugMode) {
		        		LocalUtils.logp("Error with reflections for 'setProfile' method. This is a debug message!");
						e.printStackTrace();
					}
		        }
		        head.setItemMeta(meta);
			}
		}else if(nbtAPISupport){
			NBTItem nbtItem = new NBTItem(headItemSample.clone());
			NBTCompound skullOwnerCompound = nbtItem.addCompound("SkullOwner");
			LocalUtils.setUUID(skullOwnerCompound, "Id",UUID.randomUUID());
			NBTCompound properties = skullOwnerCompound.addCompound("Properties");
			NBTListCompound textures = properties.getCompoundList("textures").addCompound();
			textures.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
			textures.setString("Value", texture);
			return nbtItem.getItem();
		}
		return head;
	}
	
	/**
	 * This method adds a custom texture to the given head.
	 * NBT API could be required in case this method is called in a server version that doesn't support "GameProfile".
	 * 
	 * @param head
	 * @param texture
	 * @param uuid
	 * @return head with the texture applied
	 */
	public static ItemStack addTexture(ItemStack head,String texture,UUID uuid) {
		// Works on the caller's item rather than a clone, and has no empty-texture check. A
		// non-head item throws ClassCastException at the cast. Callers should keep the return
		// value, because the field path returns a different, rebuilt stack.
		if(gameProfileSupport) {
			SkullMeta meta = (SkullMeta) head.getItemMeta();
			
			GameProfile profile = new GameProfile(uuid, null);
			profile.getProperties().put("textures", new Property("textures", texture));
			
			if(!methodSetProfileSupport) {
		        try {
		            PROFILE_FIELD.set(meta, profile);
		        } catch (Throwable e) {
		            if(BetterBackpacks.getInstance().debugMode) {
		            	LocalUtils.logp("Error with reflections for 'profile' field. This is a debug message!");
						e.printStackTrace();
					}
		        }
		        head.setItemMeta(meta);
		        head = ItemStack.deserialize(head.serialize());
			}else {
				try {
					METHOD_SET_PROFILE.invoke(meta, profile);
		        } catch (Throwable e) {
		        	if(BetterBackpacks.getInstance().debugMode) {
		        		LocalUtils.logp("Error with reflections for 'setProfile' method. This is a debug message!");
						e.printStackTrace();
					}
		        }
		        head.setItemMeta(meta);
			}
		}else if(nbtAPISupport){
			// The NBT is built from the caller's head, and the item returned is the one NBTAPI
			// produces.
			NBTItem nbtItem = new NBTItem(head);
			NBTCompound skullOwnerCompound = nbtItem.addCompound("SkullOwner");
			LocalUtils.setUUID(skullOwnerCompound, "Id",uuid);
			NBTCompound properties = skullOwnerCompound.addCompound("Properties");
			NBTListCompound textures = properties.getCompoundList("textures").addCompound();
			textures.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
			textures.setString("Value", texture);
			return nbtItem.getItem();
		}
		return head;
	}
	
	/**
	 * This method builds a custom head with display name and lore set.
	 * 
	 * @param displayName
	 * @param lore
	 * @param texture
	 * @param uuid
	 * @return item stack of skull
	 */
	public static ItemStack buildHead(String displayName,List<String> lore,String texture,UUID uuid) {
		// Display name and lore are applied first. The meta is then re-read as SkullMeta, so the
		// profile step starts from a meta that already holds them. A null name, and null or empty
		// lore, are skipped.
		ItemStack head = headItemSample.clone();
		ItemMeta meta = head.getItemMeta();
		if(displayName != null) {
			meta.setDisplayName(displayName);
		}
		if(lore != null && !lore.isEmpty()) {
			meta.setLore(lore);
		}
		head.setItemMeta(meta);
		
		// Unlike buildHead(String, UUID), there is no empty-texture check here. An empty texture
		// still produces a profile or NBT entry with an empty value.
		if(gameProfileSupport) {
			SkullMeta skullMeta = (SkullMeta) head.getItemMeta();
			
			GameProfile profile = new GameProfile(uuid, null);
			profile.getProperties().put("textures", new Property("textures", texture));
			
			if(!methodSetProfileSupport) {
		        try {
		            PROFILE_FIELD.set(skullMeta, profile);
		        } catch (Throwable e) {
		            if(BetterBackpacks.getInstance().debugMode) {
		            	LocalUtils.logp("Error with reflections for 'profile' field. This is a debug message!");
						e.printStackTrace();
					}
		        }
		        head.setItemMeta(skullMeta);
		        head = ItemStack.deserialize(head.serialize());
			}else {
				try {
					METHOD_SET_PROFILE.invoke(skullMeta, profile);
		        } catch (Throwable e) {
		        	if(BetterBackpacks.getInstance().debugMode) {
		        		LocalUtils.logp("Error with reflections for 'setProfile' method. This is a debug message!");
						e.printStackTrace();
					}
		        }
		        head.setItemMeta(skullMeta);
			}
		}else if(nbtAPISupport){
			// NBT is written onto head, which already carries the name and lore set above.
			NBTItem nbtItem = new NBTItem(head);
			NBTCompound skullOwnerCompound = nbtItem.addCompound("SkullOwner");
			LocalUtils.setUUID(skullOwnerCompound, "Id",uuid);
			NBTCompound properties = skullOwnerCompound.addCompound("Properties");
			NBTListCompound textures = properties.getCompoundList("textures").addCompound();
			textures.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
			textures.setString("Value", texture);
			return nbtItem.getItem();
		}
		return head;
	}
	
	/**
	 * This method builds a custom head with display name and lore set, using a random profile id.
	 * 
	 * @param displayName
	 * @param lore
	 * @param texture
	 * @return item stack of skull
	 */
	public static ItemStack buildHead(String displayName,List<String> lore,String texture) {
		// A random id per call, so repeated heads with the same texture do not share a profile id.
		return buildHead(displayName,lore,texture,UUID.randomUUID());
	}

	/**
	 * Checks if custom heads can be made on this server, via GameProfile or NBTAPI.
	 * 
	 * @return true if supported
	 */
	public static boolean isCustomHeadSupported() {
		// methodSetProfileSupport alone does not count, because the texturing methods test
		// gameProfileSupport before anything else.
		return gameProfileSupport || nbtAPISupport;
	}

	/**
	 * Creates a new ItemStack with the given damage value.
	 * 
	 * @param material				Material of the item stack
	 * @param damage				Damage value for the item stack
	 * @param previousSupport		Whether to apply the damage through Damageable meta when the old constructor is unavailable
	 * @return {@link ItemStack} based on materials and specification
	 */
	public static ItemStack createDurabilityItem(Material material,int damage,boolean previousSupport) {
		if(oldItemStackSupport) {
			try {
				// The damage is narrowed to short, so values outside -32768..32767 wrap. For
				// example, 40000 becomes 40000 - 65536 = -25536.
				return (ItemStack) CONSTRUCTOR_ITEM_STACK_OLD.newInstance(material,1,(short)damage);
			} catch (Throwable e1) {
				if(BetterBackpacks.getInstance().debugMode) {
					LocalUtils.loge("Error creating new instance for ItemStack using reflections..");
					e1.printStackTrace();
				}
				// If the reflective call fails, an undamaged single item is returned.
				return new ItemStack(material);
			}
		}else {
			// Without the old constructor, damage is applied only when previousSupport is true.
			// Otherwise it is ignored.
			if(previousSupport) {
				ItemStack item = new ItemStack(material);
				ItemMeta meta = item.getItemMeta();
				// If the meta is not Damageable, including a null meta, the item is returned
				// without damage.
				if(meta instanceof Damageable) {
					((Damageable) meta).setDamage(damage);
					item.setItemMeta(meta);
				}
				return item;
			}else {
				return new ItemStack(material);
			}
		}
	}

}
