/*
 * Central set of NBT key names for the three kinds of item the plugin tags: backpacks, skins and
 * upgrades. Each kind has one root key, and every other key is that root plus a hyphenated suffix.
 * Code that writes a tag and code that reads it back must use the same constant, or the lookup
 * will miss.
 */
package com.selnebex.betterbackpacks.others;

public class NbtTag {
	
	/**
	 * Root key for backpack data; for example BACKPACK_TIER resolves to
	 * "betterbackpacks-backpack-tier".
	 */
	public static final String BACKPACK = "betterbackpacks-backpack";
	
	public static final String BACKPACK_TIER = BACKPACK+"-tier";
	
	public static final String BACKPACK_CONTENT = BACKPACK+"-content";
	
	public static final String BACKPACK_UUID = BACKPACK+"-uuid";
	
	public static final String BACKPACK_TEXTURE = BACKPACK+"-texture";
	
	public static final String BACKPACK_EMPTY_SLOT = BACKPACK+"-empty-slot";
	
	/**
	 * Root key for skin data, with the same root-plus-suffix pattern as the backpack keys.
	 */
	public static final String SKIN = "betterbackpacks-skin";
	
	public static final String SKIN_DISPLAYNAME = SKIN+"-displayname";
	
	public static final String SKIN_TEXTURE = SKIN+"-texture";
	
	public static final String SKIN_STRICT_PERMISSION = SKIN+"-strict-permission";
	
	public static final String SKIN_STRICT_PERMISSION_MESSAGE = SKIN+"-strict-permission-message";
	
	public static final String SKIN_UUID = SKIN+"-uuid";
	
	public static final String SKIN_RENAME = SKIN+"-rename";
	
	/**
	 * Root key for upgrade data; getUpgradeItem in OwnerSkinUpgrade uses it as the name of the
	 * compound that holds the UPGRADE_* fields.
	 */
	public static final String UPGRADE = "betterbackpacks-upgrade";
	
	public static final String UPGRADE_UUID = UPGRADE+"-uuid";
	
	public static final String UPGRADE_TYPE = UPGRADE+"-type";
	
	public static final String UPGRADE_TYPE_IDENTIFIER = UPGRADE+"-type-identifier";
	
	public static final String UPGRADE_RENAME = UPGRADE+"-rename";
	
	public static final String UPGRADE_BUYER_NAME = UPGRADE+"-buyer-name";
	
	public static final String UPGRADE_BUYER_UUID = UPGRADE+"-buyer-uuid";
	
}
