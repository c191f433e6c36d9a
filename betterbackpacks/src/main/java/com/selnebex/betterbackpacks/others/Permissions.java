/*
 * Loads the permission node names from the main config. It keeps them in public fields that
 * callers read directly. The constructor loads them once, and reloadMessages can be called again
 * to refresh them after the config changes. A value of null means no permission is configured for
 * that action.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.utils.AlonsoUtils;

import org.bukkit.configuration.file.FileConfiguration;

public class Permissions {
	private AlonsoUtils.AlonsoPlugin plugin;
	
	//Permissions
	public String adminPermission;
	public String usePermission;
	public String tierPermission;
	public String recipePermission;
	public String uniquePermission;
	public String skinsShopPermission;
	public String skinsApplyPermission;
	public String upgradesShopPermission;
	public String upgradesApplyPermission;
	public String tankLeftPermission, tankRightPermission;
	
	public Permissions(AlonsoUtils.AlonsoPlugin plugin) {
		this.plugin = plugin;
		// Populates every field at construction, so the fields are never read before loading.
		reloadMessages();
	}
	
    /**
     * Re-reads each node from the config on every call and overwrites all fields.
     */
    public void reloadMessages() {
    	FileConfiguration config = plugin.getFiles().getConfig().get();
    	
    	// adminPermission defaults to a real node name and is never turned into null, unlike the
    	// other fields.
    	adminPermission = config.getString("Permissions.Admin", "betterbackpacks.admin");
    	usePermission = config.getString("Permissions.Use", "none");
    	// The comparison is case-sensitive, so only the exact text "none" becomes null; "None"
    	// stays a literal node name.
    	if(usePermission.equals("none")) {
    		usePermission = null;
    	}
    	tierPermission = config.getString("Permissions.Tier", "none");
    	if(tierPermission.equals("none")) {
    		tierPermission = null;
    	}
    	recipePermission = config.getString("Permissions.Recipe", "none");
    	if(recipePermission.equals("none")) {
    		recipePermission = null;
    	}
    	uniquePermission = config.getString("Permissions.Unique", "none");
    	if(uniquePermission.equals("none")) {
    		uniquePermission = null;
    	}
    	skinsShopPermission = config.getString("Permissions.Skins-shop", "none");
    	if(skinsShopPermission.equals("none")) {
    		skinsShopPermission = null;
    	}
    	skinsApplyPermission = config.getString("Permissions.Skins-apply", "none");
    	if(skinsApplyPermission.equals("none")) {
    		skinsApplyPermission = null;
    	}
    	upgradesShopPermission = config.getString("Permissions.Upgrades-shop", "none");
    	if(upgradesShopPermission.equals("none")) {
    		upgradesShopPermission = null;
    	}
    	upgradesApplyPermission = config.getString("Permissions.Upgrades-apply", "none");
    	if(upgradesApplyPermission.equals("none")) {
    		upgradesApplyPermission = null;
    	}
    	// The tank left and right permissions follow the same pattern as the rest: default to
    	// "none", which then becomes null.
    	tankLeftPermission = config.getString("Permissions.Tank-left", "none");
    	if(tankLeftPermission.equals("none")) {
    		tankLeftPermission = null;
    	}
    	tankRightPermission = config.getString("Permissions.Tank-right", "none");
    	if(tankRightPermission.equals("none")) {
    		tankRightPermission = null;
    	}
    }
}
