/*
 * Resolves item names that differ between server versions to whichever Material the running server
 * has. Each constant lists candidate names in order, and the constructor keeps the first one that
 * Material.valueOf accepts. Pairs such as GUNPOWDER and SULPHUR list the same candidates, so both
 * resolve to the same Material. valueFrom looks a constant up by its exact name.
 */
package com.selnebex.betterbackpacks.others;

import org.bukkit.Material;

public enum Materials {
	GUNPOWDER("GUNPOWDER","SULPHUR"), SULPHUR("GUNPOWDER","SULPHUR"),
	ENDER_EYE("ENDER_EYE","EYE_OF_ENDER"), EYE_OF_ENDER("ENDER_EYE","EYE_OF_ENDER"),
	PORK("PORK","PORKCHOP"), PORKCHOP("PORK","PORKCHOP"),
	GRILLED_PORK("GRILLED_PORK","COOKED_PORKCHOP"), COOKED_PORKCHOP("GRILLED_PORK","COOKED_PORKCHOP"),
	CLOCK("CLOCK","WATCH"), WATCH("CLOCK","WATCH"),
	MELON_BLOCK("MELON","MELON_BLOCK"),
	MOB_SPAWNER("MOB_SPAWNER","SPAWNER"), SPAWNER("MOB_SPAWNER","SPAWNER"),
	BREWING_STAND_ITEM("BREWING_STAND_ITEM","BREWING_STAND"),
	CAULDRON_ITEM("CAULDRON_ITEM","CAULDRON"),
	SPECKLED_MELON("SPECKLED_MELON","GLISTERING_MELON_SLICE"), GLISTERING_MELON_SLICE("SPECKLED_MELON","GLISTERING_MELON_SLICE"),
	SUGAR_CANE_BLOCK("SUGAR_CANE_BLOCK","SUGAR_CANE"),
	WOOL("WOOL","WHITE_WOOL"), WHITE_WOOL("WOOL","WHITE_WOOL"),
	WOOD("WOOD","OAK_PLANKS"), OAK_PLANKS("WOOD","OAK_PLANKS"),
	WORKBENCH("WORKBENCH","CRAFTING_TABLE"), CRAFTING_TABLE("WORKBENCH","CRAFTING_TABLE"),
	ENCHANTING_TABLE("ENCHANTMENT_TABLE","ENCHANTING_TABLE"), ENCHANTMENT_TABLE("ENCHANTMENT_TABLE","ENCHANTING_TABLE"),
	/**
	 * All six heads fall back to the single legacy SKULL_ITEM, so where their own names are
	 * unknown they resolve to the same Material.
	 */
	WITHER_SKELETON_SKULL("WITHER_SKELETON_SKULL","SKULL_ITEM"),
	SKELETON_SKULL("SKELETON_SKULL","SKULL_ITEM"),
	ZOMBIE_HEAD("ZOMBIE_HEAD","SKULL_ITEM"),
	CREEPER_HEAD("CREEPER_HEAD","SKULL_ITEM"),
	DRAGON_HEAD("DRAGON_HEAD","SKULL_ITEM"),
	PLAYER_HEAD("PLAYER_HEAD","SKULL_ITEM"),
	SEEDS("SEEDS","WHEAT_SEEDS"), WHEAT_SEEDS("SEEDS","WHEAT_SEEDS"),
	RAW_FISH("RAW_FISH","COD"),
	RAW_CHICKEN("RAW_CHICKEN","CHICKEN"), CHICKEN("RAW_CHICKEN","CHICKEN"),
	RAW_BEEF("RAW_BEEF","BEEF"), BEEF("RAW_BEEF","BEEF"),
	SALMON("RAW_FISH","SALMON"),
	COD("RAW_FISH","COD"),
	COOKED_FISH("COOKED_FISH","COOKED_COD"), COOKED_COD("COOKED_FISH","COOKED_COD"),
	SMOOTH_BRICK("SMOOTH_BRICK","STONE_BRICKS"), STONE_BRICKS("SMOOTH_BRICK","STONE_BRICKS"),
	MUSHROOM_SOUP("MUSHROOM_SOUP","MUSHROOM_STEW"), SUSPICIOUS_STEW("SUSPICIOUS_STEW","MUSHROOM_SOUP"), BEETROOT_SOUP("BEETROOT_SOUP","MUSHROOM_SOUP"), MUSHROOM_STEW("MUSHROOM_SOUP","MUSHROOM_STEW"),
	/**
	 * If neither totem name exists on the server, NETHER_STAR is used in its place.
	 */
	TOTEM("TOTEM","TOTEM_OF_UNDYING","NETHER_STAR"), TOTEM_OF_UNDYING("TOTEM","TOTEM_OF_UNDYING","NETHER_STAR"),
	INK_SAC("INK_SAC","INK_SACK"), INK_SACK("INK_SAC","INK_SACK"),
	CARROT_ITEM("CARROT_ITEM","CARROT");
	
	/**
	 * Stays null when none of the candidate names exists, so getMaterial can return null.
	 */
	private Material material = null;
	
	// Uses the first name that exists in the running server version
	private Materials(String... materials) {
		for(String current : materials) {
			try {
				material = Material.valueOf(current);
				break;
			}catch (Exception e) {
				continue;
			}
		}
	}
	
	public Material getMaterial() {
		return this.material;
	}
	
	/**
	 * Unlike the built-in valueOf, this returns null rather than throwing for an unknown or null
	 * name; the match is exact and case-sensitive.
	 */
	public static Materials valueFrom(String fromWho) {
		for(Materials mat : values()) {
			if(mat.name().equals(fromWho)) {
				return mat;
			}
		}
		return null;
	}
}
