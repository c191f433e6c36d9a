/*
 * Holds the plugin's player-facing messages and titles as public colour-translated strings, read
 * through the plugin's FileManager, mostly from config.yml and one title from items.yml. The
 * constructor fills them once, and reloadMessages reassigns every field in place from the trees
 * currently held in memory. A missing key usually passes null to LocalUtils.colorize. A few keys
 * have their own fallback, and two are set to null when configured as none.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The fields are not final and are rewritten on each reload, so a String copied out of a field
 * earlier keeps the old text.
 */
public class Messages {
	private AlonsoUtils.AlonsoPlugin plugin;
	/**
	 * Field names do not always mirror their keys; for example invalidTarget reads
	 * Messages.Invalid-player.
	 */
	public String noPermission,invalidTarget,invalidTier,reloaded,onlyMainHand,unknownErrorCrafting,backpackUseNoPermission,tankLeftUseNoPermission,tankRightUseNoPermission,useUnknownError,disabledWorld,backpackTitle,uniqueBackpackTierTitle;
	public String buildFailCustomData,buildSuccess,buildSuccessOther,receivedMessage,gaveMessage,showRecipeDisabled,showRecipeDisabledForYou,showRecipeDisabledForOther,recipeOpenedOther;
	public String uniqueDisabled,uniqueOpenedOther;
	/**
	 * cannotNumberKey and cannotRightClick are set to null on purpose when their key is none, so
	 * they can hold null even when the config is complete.
	 */
	public String cannotStacked,cannotNumberKey,cannotRightClick;
	/**
	 * shopTitle comes from Options.Skins.Shop.Title rather than the Messages section, and
	 * upgradesShopTitle from Options.Upgrades.Shop.Title.
	 */
	public String cannotCraftMoreThanOneAtTheSameTime,corruptedBackpack,cooldownMessage,worldGuardDisabledRegion,shopTitle,upgradesShopTitle;
	public String economyNotSupported,transactionError,skinPurchased,corruptedSkin,skinApplied,upgradesShopDisabled,skinsShopDisabled,skinsShopOpenedOther,upgradesShopOpenedOther;
	public String cannotApplySkin,corruptedUpgrade,cannotUpgradeSecutiry,upgradeAlreadyLastTier,upgradeBackpackTierIsGreater,unknownUpgrade,directUpgradeSuccess,oneUpgradeSuccess;
        public String skinsShopNoPermission,skinsNoPermission,upgradesShopNoPermission,upgradesNoPermission,upgradePurchased,sortingDisabled;
	public String invalidSkinIdentifier, youReceivedSkin, youGaveSkin;
	public String invalidUpgradeIdentifier, youReceivedUpgrade, youGaveUpgrade;
	public String upgradeOwnerSkin, upgradeBuyerSkin, moneyFormat;
	
	/**
	 * Help lines are kept as lists and colourised through the List overload of
	 * LocalUtils.colorize.
	 */
	public List<String> helpMessageAdmin,helpMessageUser;
	
	/**
	 * Loading happens inside the constructor, so the plugin's FileManager must already exist with
	 * config.yml and items.yml loaded before a Messages is built.
	 */
	public Messages(AlonsoUtils.AlonsoPlugin plugin) {
		this.plugin=plugin;
                reloadMessages();
	}
        
        /**
         * This rereads the FileConfiguration objects the FileManager holds now and does not touch
         * the disk, so reload must be called on the config first for file edits to show up.
         */
        public void reloadMessages() {
            // config is captured once, while the later lines fetch the tree again through
            // getFiles().getConfig().get(); within one call both reach the same object unless the
            // config is reloaded in between.
            FileConfiguration config = plugin.getFiles().getConfig().get();
            noPermission = LocalUtils.colorize(config.getString("Messages.No-permission"));
            cannotStacked = LocalUtils.colorize(config.getString("Messages.Cannot-stacked"));
            invalidTarget = LocalUtils.colorize(config.getString("Messages.Invalid-player"));
            invalidTier = LocalUtils.colorize(config.getString("Messages.Invalid-tier")); 
            reloaded = LocalUtils.colorize(config.getString("Messages.Reloaded"));
            onlyMainHand = LocalUtils.colorize(config.getString("Messages.Only-main-hand"));
            unknownErrorCrafting = LocalUtils.colorize(config.getString("Messages.Unknown-error-crafting"));
            backpackUseNoPermission = LocalUtils.colorize(config.getString("Messages.Usage.Backpack-no-permission"));
            tankLeftUseNoPermission = LocalUtils.colorize(config.getString("Messages.Usage.Tank-left-no-permission"));
            tankRightUseNoPermission = LocalUtils.colorize(config.getString("Messages.Usage.Tank-right-no-permission"));
            useUnknownError = LocalUtils.colorize(config.getString("Messages.Usage.Unknown-error"));
            disabledWorld = LocalUtils.colorize(config.getString("Messages.Usage.Disabled-world"));
            backpackTitle = LocalUtils.colorize(config.getString("Messages.Usage.Backpack-title"));
            // This title is the only value read from items.yml rather than config.yml.
            uniqueBackpackTierTitle = LocalUtils.colorize(plugin.getFiles().getItems().get().getString("Items.Tiers-build.Title"));
            // This key has a built-in English fallback, so a config that lacks it still yields a
            // message instead of null.
            buildFailCustomData = LocalUtils.colorize(config.getString("Messages.Build.Invalid-model-data","&cCustom model data must be a number greater equal than 0."));
            buildSuccess = LocalUtils.colorize(config.getString("Messages.Build.Success"));
            buildSuccessOther = LocalUtils.colorize(config.getString("Messages.Build.Success-other"));
            
            receivedMessage = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Give.Received"));
            gaveMessage = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Give.Gave"));
            showRecipeDisabled = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Recipe.Disabled"));
            showRecipeDisabledForYou = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Recipe.Disabled-for-you"));
            showRecipeDisabledForOther = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Recipe.Disabled-for-other"));
            recipeOpenedOther = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Recipe.Opened-for-other"));
            
            uniqueDisabled = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Unique.Disabled"));
            uniqueOpenedOther = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Unique.Opened-for-other"));
            
            // The default "none", and any case variant such as "NONE", switches the message off by
            // storing null; any other text is colourised.
            String cnk = plugin.getFiles().getConfig().get().getString("Messages.Cannot-number-key","none");
            cannotNumberKey = cnk.equalsIgnoreCase("none")?null:LocalUtils.colorize(cnk);
            
            // cnk is reused for the right-click message under the same rule that none means null.
            cnk = plugin.getFiles().getConfig().get().getString("Messages.Cannot-right-click","none");
            cannotRightClick = cnk.equalsIgnoreCase("none")?null:LocalUtils.colorize(cnk);

            cannotCraftMoreThanOneAtTheSameTime = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Cannot-craft-stacked"));
            corruptedBackpack = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Corrupted-backpack"));
            cooldownMessage = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Cooldown-message"));
            // Unlike most keys here, a missing WorldGuard key gives an empty string rather than
            // null.
            worldGuardDisabledRegion = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.WorldGuard.Disabled-region",""));
            
            shopTitle = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Options.Skins.Shop.Title"));
            upgradesShopTitle = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Options.Upgrades.Shop.Title"));
            economyNotSupported = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Economy-not-supported"));
            
            transactionError = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Transaction-error"));
            skinPurchased = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skin-purchased"));

            corruptedSkin = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Corrupted-skin"));
            skinApplied = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skin-applied"));
            skinsShopDisabled = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skins-shop-disabled"));

            // The upgrade messages sit under Messages.Upgrades, but skinsShopDisabled,
            // skinsShopOpenedOther and cannotApplySkin read flat keys directly under Messages.
            upgradesShopDisabled = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Shop-disabled"));
            skinsShopOpenedOther = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skins-shop-opened-other"));
            upgradesShopOpenedOther = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Shop-opened-other"));
            cannotApplySkin = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Cannot-apply-skin-permission"));

            corruptedUpgrade = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Corrupted"));
            cannotUpgradeSecutiry = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Cannot-security"));
            
            skinsShopNoPermission = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skins.Shop-no-permission"));
            skinsNoPermission = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skins.No-permission"));
            
            upgradesShopNoPermission = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Shop-no-permission"));
            upgradesNoPermission = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.No-permission"));
            
            upgradeAlreadyLastTier = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Already-last-tier"));
            upgradeBackpackTierIsGreater = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Backpack-tier-is-greater"));
            unknownUpgrade = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Unknown-upgrade"));
            directUpgradeSuccess = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Direct-upgrade-success"));
            oneUpgradeSuccess = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.One-upgrade-success"));
            upgradePurchased = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Purchased"));
            
            sortingDisabled = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Sorting-disabled"));
            
            // The skin and upgrade give messages follow the same three keys, Invalid-identifier,
            // You-received and You-gave, under Messages.Skins and Messages.Upgrades.
            invalidSkinIdentifier = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skins.Invalid-identifier"));
            youReceivedSkin = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skins.You-received"));
            youGaveSkin = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Skins.You-gave"));
            
            invalidUpgradeIdentifier = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Invalid-identifier"));
            youReceivedUpgrade = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.You-received"));
            youGaveUpgrade = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.You-gave"));
            
            upgradeOwnerSkin = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Successfully-owner-skin"));
            upgradeBuyerSkin = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Upgrades.Successfully-buyer-skin"));
            
            moneyFormat = LocalUtils.colorize(plugin.getFiles().getConfig().get().getString("Messages.Money-format"));
            
            // An absent help key makes getStringList return an empty list, so these fields are
            // colourised from an empty list rather than from null.
            helpMessageAdmin = LocalUtils.colorize(config.getStringList("Messages.Help.Admin"));
            helpMessageUser = LocalUtils.colorize(config.getStringList("Messages.Help.User"));
        }
}
