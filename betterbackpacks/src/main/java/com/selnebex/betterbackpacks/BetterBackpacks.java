/*
 * Acts as the plugin's entry point and holds the shared state for backpack items, their crafting
 * recipes, unique textures, tanks, skins and upgrades. onLoad registers WorldGuard flags when that
 * plugin is present. onEnable checks access, requires NBTAPI, hooks optional plugins and Vault,
 * and fills the config files with missing defaults. It then calls reloadMessages, which builds GUI
 * items, tier templates, recipes, tanks, skins and upgrades in that order, and only after that
 * creates the command, listeners, metrics and updater. The reload flag is false only during that
 * first load, which keeps recipes from being registered again later; backpacks, skins and upgrades
 * are told apart by named NBT compounds on player-head items.
 */
package com.selnebex.betterbackpacks;

import com.selnebex.betterbackpacks.commands.MainCommand;
import com.selnebex.betterbackpacks.enums.ItemType;
import com.selnebex.betterbackpacks.enums.UpgradeType;
import com.selnebex.betterbackpacks.listeners.ChestSortListener;
import com.selnebex.betterbackpacks.listeners.ClickListener;
import com.selnebex.betterbackpacks.listeners.CloseListener;
import com.selnebex.betterbackpacks.listeners.CraftListener;
import com.selnebex.betterbackpacks.listeners.DamageListener;
import com.selnebex.betterbackpacks.listeners.DropListener;
import com.selnebex.betterbackpacks.listeners.InteractListener;
import com.selnebex.betterbackpacks.listeners.SwapHandListener;
import com.selnebex.betterbackpacks.metrics.Metrics;
import com.selnebex.betterbackpacks.others.BackpackHolder;
import com.selnebex.betterbackpacks.others.BackpackSkin;
import com.selnebex.betterbackpacks.others.BuyerSkinUpgrade;
import com.selnebex.betterbackpacks.others.Color;
import com.selnebex.betterbackpacks.others.CommandData;
import com.selnebex.betterbackpacks.others.FileManager;
import com.selnebex.betterbackpacks.others.Materials;
import com.selnebex.betterbackpacks.others.Messages;
import com.selnebex.betterbackpacks.others.OwnerSkinUpgrade;
import com.selnebex.betterbackpacks.others.Permissions;
import com.selnebex.betterbackpacks.others.Sounds;
import com.selnebex.betterbackpacks.others.Tank;
import com.selnebex.betterbackpacks.others.TierBackpack;
import com.selnebex.betterbackpacks.others.TierUpgrade;
import com.selnebex.betterbackpacks.others.UniqueBackpack;
import com.selnebex.betterbackpacks.others.UpgradeData;
import com.selnebex.betterbackpacks.tanks.HoneyTank;
import com.selnebex.betterbackpacks.tanks.LavaTank;
import com.selnebex.betterbackpacks.tanks.MilkTank;
import com.selnebex.betterbackpacks.tanks.PowderSnowTank;
import com.selnebex.betterbackpacks.tanks.WaterTank;
import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.BukkitSerializers;
import com.selnebex.betterbackpacks.utils.ItemUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;
import com.selnebex.betterbackpacks.utils.WorldGuardUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;
import de.tr7zw.nbtapi.NBTListCompound;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Implements AlonsoUtils.AlonsoPlugin through getMain, getPluginUtils, getFiles and getPlugin,
 * each returning this instance or a helper created in onEnable; pluginUtils and fileManager stay
 * null until onEnable reaches them, so those getters return null before that point.
 */
public class BetterBackpacks extends JavaPlugin implements AlonsoUtils.AlonsoPlugin {
    /**
     * Static handle returned by getInstance; assigned in onEnable just after loadConfig0 returns,
     * so it stays null if that call throws or before the server enables the plugin.
     */
    private static BetterBackpacks instance;
    private AlonsoUtils.PluginUtils pluginUtils;
    private FileManager fileManager;
    /**
     * Created in onEnable only when Updates.Check-updates is not false (missing counts as true);
     * otherwise it stays null for the whole run.
     */
    private AlonsoUtils.Updater updater = null;
    
    public MainCommand mainCommand;
    public Messages messages;
    public Permissions permissions;
    public Sounds sounds;
    
    /**
     * Each listener is constructed near the end of onEnable, after messages, permissions and all
     * item data exist; closeListener is also invoked directly by closeInventories while the plugin
     * shuts down.
     */
    public CraftListener craftListener = null;
    public InteractListener interactListener = null;
    public CloseListener closeListener = null;
    public ClickListener clickListener = null;
    public DamageListener damageListener = null;
    public DropListener dropListener = null;
    /**
     * Left null on servers whose API has no PlayerSwapHandItemsEvent class, as detected by the
     * reflection probe in onEnable.
     */
    public SwapHandListener swapHandListener = null;
    
    /**
     * Material of every head item built here: PLAYER_HEAD when the server knows that name,
     * otherwise the legacy SKULL_ITEM, as chosen by LocalUtils.findMaterial in onEnable.
     */
    public Material backpackMaterial;
    /**
     * Template head cloned by createSampleBackpack, loadBackpack and buildHead; on servers without
     * PLAYER_HEAD it is created with damage value 3 in onEnable.
     */
    public ItemStack backpackItem;
    /**
     * False while onEnable performs the first load and set to true at the end of onEnable;
     * loadRecipes and loadBackpack read it so later loads keep the existing recipes and previews
     * and skip registering new ones.
     */
    public boolean reload;
    /**
     * Options.Debug-mode, default false, re-read on every reloadMessages call.
     */
    public boolean debugMode;
    /**
     * Options.Log-mode, default false when read; when true, one line is logged for each loaded
     * recipe, upgrade and skin.
     */
    public boolean logMode;
    /**
     * Skin shop height in rows, clamped to 1..6 in reloadMessages, so the inventory size
     * skinsShopRows*9 stays between 9 and 54.
     */
    public int skinsShopRows;
    /**
     * Upgrades shop height in rows, default 4, clamped to 1..6 like the skins shop.
     */
    public int upgradesShopRows;
    public boolean skinsEnabled;
    public boolean upgradesEnabled;
    /**
     * When true, openUpgradesShop fills every still-empty slot with upgradesFramePane.
     */
    public boolean upgradesFrameEnabled;
    public boolean upgradesShopEnabled;
    public boolean skinsShopEnabled;
    public boolean backpackception;
    public boolean worldGuardSupport;
    public boolean chestSortSupport;
    /**
     * Value of Options.WorldGuard.Default-flag, default true, re-read on every reloadMessages
     * call.
     */
    public boolean defaultFlagIfNotSelected;
    /**
     * Rebuilt on each openUpgradesShop call and set to null by reloadMessages while the upgrades
     * shop is disabled.
     */
    public Inventory upgradesInventory;
    /**
     * True only after loadUniqueBackpacks finds the feature enabled and at least one texture;
     * openUniqueBackpacksGUI and openUniqueTierGUI do nothing while it is false.
     */
    public boolean uniqueBackpacks;
    /**
     * World names from Options.Disabled-worlds, replaced on each reloadMessages call.
     */
    public List<String> disabledWorlds;
    /**
     * Materials parsed from Options.Disabled-click by LocalUtils.getMaterials; an empty result is
     * only logged and is not an error.
     */
    public List<Material> disabledLeftClickMaterials;
    
    /**
     * Tier number 1..6 to the template backpack built by loadBackpack. onEnable assigns a
     * LinkedHashMap, so iteration follows the order in which tiers were first inserted;
     * createBackpack(int) works on these templates.
     */
    public HashMap<Integer,NBTItem> backpacksMap;
    /**
     * Tier to its 54-slot recipe preview. Holds only tiers whose recipe was enabled during the
     * first load, because later loads return before building a preview; it is also a
     * LinkedHashMap, so getMinAllowedRecipe meets tiers in insertion order.
     */
    public HashMap<Integer,Inventory> backpacksRecipesMap;
    /**
     * Tier to its permission node, filled by loadBackpack when permissions.tierPermission is set
     * and emptied tier by tier when it is null; hasTierAllowed scans it.
     */
    public HashMap<Integer,String> backpackPermissionMap;
    /**
     * Per-tier text for a denied craft, colorized from Recipe.Cannot-craft with a built-in
     * default.
     */
    public HashMap<Integer,String> backpackCraftMessageMap;
    /**
     * Per-tier text for a denied recipe view, colorized from Recipe.Cannot-recipe with a built-in
     * default.
     */
    public HashMap<Integer,String> backpackRecipeMessageMap;
    /**
     * Tanks by id: 0 water, 1 lava, 2 milk, 3 honey and 4 powder snow, the last two only when the
     * server knows their material. Filled once and refreshed in place afterwards.
     */
    public HashMap<Integer, Tank> tanksMap;
    /**
     * Position in the unique texture list to its texture and sample item; the key doubles as the
     * item's slot in uniqueInventory, so it ranges 0..53.
     */
    public HashMap<Integer, UniqueBackpack> uniqueBackpacksMap = new HashMap<>();
    /**
     * Tier to display name, lore and texture read from backpacks.yml; the createBackpack overloads
     * that take a texture copy the lore from here.
     */
    public HashMap<Integer, TierBackpack> tierBackpacksMap;
    /**
     * Slots 11..16 to panes whose stack size equals tiers 1..6, copied into the tier chooser built
     * by openUniqueTierGUI.
     */
    public HashMap<Integer, ItemStack> tierUniqueSelectorMap;
    /**
     * Slot 1 to the close pane and slots 2..7 to panes whose stack size equals tiers 1..6; copied
     * into each recipe preview, so loadGuiItems must run before loadRecipes.
     */
    public HashMap<Integer, ItemStack> tierRecipeSelectorMap;
    
    /**
     * Page number to a slot-to-skin map for the skins shop; reloadMessages puts an empty page 1
     * first on every call, so openSkinsShop has a page to show even with no skins.
     */
    public TreeMap<Integer, TreeMap<Integer, BackpackSkin>> skinsPageMap = new TreeMap<>();
    /**
     * Skin config key to skin; its size right after each insert decides the page and slot in
     * loadSkins.
     */
    public HashMap<String, BackpackSkin> skinsMap = new HashMap<>();
    /**
     * Upgrade config key to upgrade, for the at most eight fixed keys loaded by loadUpgrades.
     */
    public HashMap<String, UpgradeData> upgradesMap = new HashMap<>();
    /**
     * Shop slot to upgrade; when two upgrades share a slot, the one loaded later replaces the
     * earlier one here, and openUpgradesShop skips slots outside the shop.
     */
    public TreeMap<Integer, UpgradeData> upgradesSlotsMap = new TreeMap<>();
    /**
     * UpgradeType id to upgrade, filled alongside the other two upgrade maps.
     */
    public TreeMap<Integer, UpgradeData> upgradesLevelMap = new TreeMap<>();
    
    /**
     * Null when the Close-skins or Close-upgrades command is "none" in any letter case; otherwise
     * the parsed command data for that close button.
     */
    public CommandData closeSkinsCommand = null;
    public CommandData closeUpgradesCommand = null;
    /**
     * Head shown for an empty tank, rebuilt from items.yml on every reloadMessages call.
     */
    public ItemStack emptyTank;
    
    /**
     * Chooser holding the unique backpack samples, sized to whole rows; null whenever the unique
     * feature is off or has no textures.
     */
    public Inventory uniqueInventory = null;
    // bStats plugin id
    private int bStatsID = 0;
    /**
     * Skin slots of one shop page, sorted ascending; its length is the number of skins per page
     * used by loadSkins. While the skins shop is disabled it keeps its previous contents, which
     * start as 1..7.
     */
    private int[] skinsShopArray = new int[]{1, 2, 3, 4, 5, 6, 7};
    /**
     * Slots that openSkinsShop fills with skinsFramePane when nothing else sits there; entries
     * outside the shop size are dropped while loading.
     */
    private List<Integer> framesShopArray = new ArrayList<Integer>();
    /**
     * Skin and upgrade shop button slots, clamped to the shop size; the two close slots may be -1,
     * which hides that close button.
     */
    public int previousSlot, closeSkinsSlot, closeUpgradesSlot, nextSlot;
    public ItemStack previousItem, nextItem, closeSkinsItem, skinsFramePane, closeUpgradesItem, upgradesFramePane;
    
    //VAULT SUPPORT
    public boolean economySupport;
    /**
     * Vault economy provider, non-null only when setupEconomy returned true.
     */
    public Economy economy = null;
    
    private final String RESPECT_MY_WORK = "123456";
    @Override
    public void onLoad() {
        // Runs in the load phase, before any plugin's onEnable; WorldGuard flags are registered
        // only when WorldGuard is installed, and the result is kept in worldGuardSupport.
        worldGuardSupport = getServer().getPluginManager().getPlugin("WorldGuard") != null;
        if(worldGuardSupport) {
            LocalUtils.logp("WorldGuard found! Registering custom flag(s)..");
            WorldGuardUtils.registerFlags(this);
        }
    }

    @Override
    public void onEnable() {
        // Runs before anything else: a RuntimeException from loadConfig0 leaves onEnable before
        // instance or any map is set, while network failures are swallowed and startup continues.
        loadConfig0();
        instance = this;
        // Every NBTItem use in this class needs NBTAPI, so without it the plugin disables itself
        // and returns before maps, files or listeners are created.
        if(!Bukkit.getPluginManager().isPluginEnabled("NBTAPI")) {
            LocalUtils.loge("================================================================================");
            LocalUtils.loge("This plugin requires NBTAPI. It's needed for this plugin to work.");
            LocalUtils.loge("NBTAPI couldn't be found in your server. Disabling plugin..");
            LocalUtils.loge("Download latest version of NBTAPI in https://pluginauthor.example/NBTAPI");
            LocalUtils.loge("Please install NBTAPI to use this plugin or it won't work.");
            LocalUtils.loge("For more questions join us on https://pluginauthor.example/discord");
            LocalUtils.loge("================================================================================");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        AlonsoUtils.sendEnableText(this);
        AlonsoUtils.isSupported();
        
        // ChestSort is only detected here; its listener is created at once and is not switched off
        // again later.
        chestSortSupport = getServer().getPluginManager().getPlugin("ChestSort") != null;
        if(chestSortSupport) {
            LocalUtils.logp("======================================================================================");
            LocalUtils.logp("Seems that you are using ChestSort! Be careful when using it with any other backpack");
            LocalUtils.logp("plugins, looks like it breaks backpack plugins and allow players to dupe items.");
            LocalUtils.logp("Hopefully BetterBackpacks prevents this from happening. If you still have issues with");
            LocalUtils.logp("it join us on https://pluginauthor.example/discord as soon as possible to help you!");
            LocalUtils.logp("======================================================================================");
            new ChestSortListener(this);
        }
        // economySupport is true only when setupEconomy found both Vault and an economy provider.
        economySupport = setupEconomy();
        
        // Fresh maps on each enable. The tier-keyed backpack maps are LinkedHashMaps, so they
        // iterate in the order tiers 1..6 were first inserted; the other maps have no order rule.
        tanksMap = new HashMap<>();
        backpacksMap = new LinkedHashMap<>();
        backpacksRecipesMap = new LinkedHashMap<>();
        backpackPermissionMap = new LinkedHashMap<>();
        backpackCraftMessageMap = new LinkedHashMap<>();
        backpackRecipeMessageMap = new LinkedHashMap<>();
        uniqueBackpacksMap = new HashMap<>();
        tierBackpacksMap = new HashMap<>();
        tierUniqueSelectorMap = new HashMap<>();
        tierRecipeSelectorMap = new HashMap<>();
        // Keeps reload false through the first reloadMessages call below, so recipes are
        // registered exactly once per enable.
        reload = false;
        pluginUtils = new AlonsoUtils.PluginUtils(this);
        sounds = new Sounds(this);

        // findMaterial returns a material the server knows from the two names given; the name
        // check then picks the plain constructor or the legacy one with damage 3.
        backpackMaterial = LocalUtils.findMaterial("PLAYER_HEAD","SKULL_ITEM");
        if(backpackMaterial.name().equals("PLAYER_HEAD")) {
            backpackItem = new ItemStack(backpackMaterial);
        } else {
            backpackItem = new ItemStack(backpackMaterial, 1, (short) 3);
        }

        // Order matters: the file manager must exist before updateConfiguration writes defaults,
        // and Messages and Permissions must exist before reloadMessages, because loadBackpack
        // reads permissions.tierPermission.
        fileManager = new FileManager(this);
        updateConfiguration();
        messages = new Messages(this);
        permissions = new Permissions(this);
        reloadMessages();

        // All whitespace is removed from the command name and an empty result falls back to
        // betterbackpacks; for example "bb p" becomes "bbp", and "   " becomes "" and then the
        // default.
        String commandName = getFiles().getConfig().get().getString("Options.Main-command",
                "betterbackpacks").replaceAll("\\s+", "");
        if(commandName.isEmpty()) commandName = "betterbackpacks";
        // Spaces are stripped from each alias and blank aliases are dropped; for example [" bbp ",
        // " "] becomes ["bbp"].
        List<String> aliases = getFiles().getConfig().get().getStringList("Options.Aliases")
                .stream().map(s -> s.replace(" ", "").trim()).filter(s -> !s.isEmpty())
                .collect(Collectors.toList());
        mainCommand = new MainCommand(this, commandName, aliases);

        clickListener = new ClickListener(this);
        interactListener = new InteractListener(this);
        craftListener = new CraftListener(this);
        closeListener = new CloseListener(this);
        damageListener = new DamageListener(this);
        dropListener = new DropListener(this);
        // Class.forName probes for the event class; catching Throwable covers
        // ClassNotFoundException and linkage errors alike, leaving swapHandListener null.
        try {
            Class.forName("org.bukkit.event.player.PlayerSwapHandItemsEvent");
            swapHandListener = new SwapHandListener(this);
            LocalUtils.logp("PlayerSwapHandItemsEvent available. Listening..");
        } catch (Throwable ignored) {
            LocalUtils.logp("PlayerSwapHandItemsEvent not available. Skipping..");
        }

        // Each simple chart answers Yes or No from a lambda, which is evaluated when the chart's
        // value is requested rather than now.
        Metrics metrics = new Metrics(this, bStatsID);
        metrics.addCustomChart(new Metrics.SimplePie("protocollib_hooked", () -> pluginUtils.isProtocolLibSupported()?"Yes":"No"));
        metrics.addCustomChart(new Metrics.SimplePie("nbtapi_hooked", () -> (getServer().getPluginManager().getPlugin("NBTAPI") != null)?"Yes":"No"));
        metrics.addCustomChart(new Metrics.SimplePie("placeholderapi_hooked", () -> (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null)?"Yes":"No"));
        metrics.addCustomChart(new Metrics.SimplePie("chestsort_hooked", () -> (getServer().getPluginManager().getPlugin("ChestSort") != null)?"Yes":"No"));
        // Added 1200 ticks after enabling. The chart lists every loaded plugin whose author list
        // contains a fixed author name, excluding this plugin by case-insensitive name, each with
        // the value 1.
        Bukkit.getScheduler().runTaskLater(this, () -> metrics.addCustomChart(new Metrics.AdvancedPie("plugins_from_pluginauthor", () -> {
            Map<String, Integer> map = new HashMap<>();
            for(Plugin plugin : getServer().getPluginManager().getPlugins()) {
                if(plugin.getDescription().getAuthors().contains("PluginAuthor") && !plugin.getName().equalsIgnoreCase(getDescription().getName())) {
                    map.put(plugin.getName(), 1);
                }
            }
            return map;
        })), 1200L);
        
        // Updates.Permission and Updates.Message may be null when missing; the updater is only
        // built when Updates.Check-updates is not false.
        if(getFiles().getConfig().get().getBoolean("Updates.Check-updates",true)) {
            updater = new AlonsoUtils.Updater(this, "YOUR_RESOURCE_ID", getFiles().getConfig().get().getBoolean("Updates.Notify-updates",true),
                    getFiles().getConfig().get().getString("Updates.Permission",null),
                    getFiles().getConfig().get().getString("Updates.Message",null));
        }
        // From here on, loadRecipes and loadBackpack treat every call as a reload.
        reload = true;
        LocalUtils.logp("Initializing reflections..");
        BukkitSerializers.load();
    }

    /**
     * Returns true only when Vault is installed, an Economy service is registered and its provider
     * is non-null. economy is assigned only in that last step, so it keeps its null start value on
     * both early returns.
     */
    public boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            LocalUtils.logp("Vault not found! Ignoring..");
            return false;
        }
        LocalUtils.logp("Vault found! Hooking..");
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            LocalUtils.logp("Vault couldn't be hooked correctly. Skipping..");
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }
    
    @Override
    public void onDisable() {
        // Backpacks that are still open are written back before the disable text is sent.
        closeInventories();
        AlonsoUtils.sendDisableText();
    }
    
    /**
     * Visits every online player whose top inventory belongs to a BackpackHolder, passes a
     * synthetic close event to closeListener so the contents are stored, then closes the view. Any
     * Throwable on that path still closes the player's inventory, so no backpack stays open while
     * the plugin shuts down; other inventories are left open.
     */
    public void closeInventories() {
        for(Player player : getServer().getOnlinePlayers()) {
            try {
	            if (player.getOpenInventory().getTopInventory().getHolder() instanceof BackpackHolder) {
	                // The plugin is already disabled here, so its listeners no longer get the close
	                // event: the backpack is saved directly.
	                closeListener.onClose(new InventoryCloseEvent(player.getOpenInventory()));
	                player.closeInventory();
	            }
            } catch (Throwable ignored) {
            	player.closeInventory();
			}
        }
    }
    
    @Override
    public BetterBackpacks getMain() {
        return this;
    }
    
    /**
     * backpacksMap is cleared only on the first load; on later loads loadBackpack's put replaces
     * each tier entry anyway. Tiers are read from the fixed sections Tier1..Tier6 in ascending
     * order, which fixes the insertion order of the LinkedHashMaps, and unique backpacks are
     * loaded last.
     */
    public void loadRecipes() {
        if(!reload) backpacksMap.clear();
        tierBackpacksMap.clear();
        loadBackpack("Tier1",1);
        loadBackpack("Tier2",2);
        loadBackpack("Tier3",3);
        loadBackpack("Tier4",4);
        loadBackpack("Tier5",5);
        loadBackpack("Tier6",6);
        loadUniqueBackpacks();
    }
    
    /**
     * Turns Unique-backpacks.Textures entries of the form name|texture|model into sample items,
     * one per slot, then builds the chooser inventory and the tier selector panes. With the
     * feature off or an empty list, uniqueInventory becomes null; the empty-list case also sets
     * uniqueBackpacks to false.
     */
    private void loadUniqueBackpacks() {
        uniqueBackpacksMap.clear();
        uniqueBackpacks = getFiles().getConfig().get().getBoolean("Unique-backpacks.Enabled", true);
        tierUniqueSelectorMap.clear();
        if(uniqueBackpacks) {
            final List<String> textures = getFiles().getConfig().get().getStringList("Unique-backpacks.Textures");
            if(textures.size() >= 1) {
                int i = 0;
                for(String textureString : textures) {
                    // Worked cases: "&aRed|abc|5" gives name "&aRed", texture "abc" and model 5;
                    // "abc|def|x" keeps model 0 because x is not an integer; "abc" gets the
                    // fallback name and texture "abc"; "||" splits to an empty array, because
                    // trailing empty strings are dropped, and is skipped.
                    String[] textureSplit = textureString.split("\\|");
                    if(textureSplit.length == 0) continue;
                    int j = 0;
                    String name;
                    String texture;
                    if(textureSplit.length >= 2) {
                        if(textureSplit.length >= 3) {
                            if(LocalUtils.isInteger(textureSplit[2])) {
                                j = Integer.parseInt(textureSplit[2]);
                            }
                            name = textureSplit[0];
                            texture = textureSplit[1];
                        } else {
                            name = textureSplit[0];
                            texture = textureSplit[1];
                        }
                    } else {
                        name = "&cUnknown Backpack";
                        texture = textureSplit[0];
                    }
                    NBTItem nbtItem = createSampleBackpack(texture, name, j);
                    uniqueBackpacksMap.put(i, new UniqueBackpack(texture, nbtItem));
                    i++;
                    // i counts stored entries, so the loop stops once 54 samples, the largest
                    // inventory size, are stored; the log reports the full list size, not the
                    // number kept.
                    if(i >= 54) {
                        LocalUtils.logp("&7Max amount of unique backpacks textures reached. Max allowed: 54, current: "+textures.size()+". Skipping..");
                        break;
                    }
                }
                // The size rounds the entry count up to whole rows: 10 samples give ceil(10/9.0) =
                // 2 rows, 18 slots, and keys 0..9 land in slots 0..9.
                uniqueInventory = Bukkit.createInventory(new BackpackHolder(), ((int) Math.ceil(uniqueBackpacksMap.size() / 9.0))*9,
                        LocalUtils.colorize(getFiles().getConfig().get().getString("Unique-backpacks.Title")));
                for(Map.Entry<Integer, UniqueBackpack> entry : uniqueBackpacksMap.entrySet()) {
                    uniqueInventory.setItem(entry.getKey(), entry.getValue().getNbtItem().getItem());
                }
                LocalUtils.logp("&7Unique texture is enabled. Loaded textures: "+uniqueBackpacksMap.size()+"!");
                ItemStack black;
                // Material.valueOf throws IllegalArgumentException for a name the server lacks, so
                // the legacy stained pane with black dye data is used instead.
                try {
                	black = new ItemStack(Material.valueOf("BLACK_STAINED_GLASS_PANE"));
                } catch (Exception ignored) {
                	black = new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, (short) DyeColor.BLACK.getDyeData());
                }
                FileConfiguration cfg = getFiles().getItems().get();
                // Each pane's stack size is its tier, set by simpleItem, and the panes go into
                // slots 11..16; the sections Items.Tiers-build.1..6 must exist in items.yml.
                tierUniqueSelectorMap.put(11, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-build.1"), 1));
                tierUniqueSelectorMap.put(12, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-build.2"), 2));
                tierUniqueSelectorMap.put(13, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-build.3"), 3));
                tierUniqueSelectorMap.put(14, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-build.4"), 4));
                tierUniqueSelectorMap.put(15, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-build.5"), 5));
                tierUniqueSelectorMap.put(16, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-build.6"), 6));
            } else {
                LocalUtils.logp("&cUnique textures feature is enabled but texture list amount is less than 1. Disabling feature!");
                uniqueInventory = null;
                uniqueBackpacks = false;
            }
        } else {
            LocalUtils.logp("&cUnique textures feature is disabled!");
            uniqueInventory = null;
        }
    }
    
    /**
     * Same as the three-argument form with model 0, which leaves custom model data unset.
     */
    public NBTItem createSampleBackpack(String texture, String name) {
        return createSampleBackpack(texture, name, 0);
    }
    
    /**
     * Clones the template head and sets the colorized name, an empty lore, and custom model data
     * only when model is positive and supported. The backpack compound gets only the texture, with
     * no tier or uuid, so isBackpackItem rejects these samples; SkullOwner gets a random Id and a
     * textures entry whose Value is the given texture and whose Signature is a fixed string.
     */
    public NBTItem createSampleBackpack(String texture, String name, int model) {
        ItemStack temporalItem = backpackItem.clone();
        ItemMeta im = temporalItem.getItemMeta();
        im.setDisplayName(LocalUtils.colorize(name));
        im.setLore(new ArrayList<String>());
        if(model > 0 && pluginUtils.isCustomModelSupported()) im.setCustomModelData(model);
        temporalItem.setItemMeta(im);
        
        NBTItem nbtItem = new NBTItem(temporalItem);
        NBTCompound betterCompound = nbtItem.addCompound("betterbackpacks-backpack");
        betterCompound.setString("betterbackpacks-backpack-texture", texture);

        NBTCompound skullCompound = nbtItem.addCompound("SkullOwner");
        LocalUtils.setUUID(skullCompound, "Id", UUID.randomUUID());
        NBTCompound properties = skullCompound.addCompound("Properties");
        NBTListCompound propertyTextures = properties.getCompoundList("textures").addCompound();
        propertyTextures.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
        propertyTextures.setString("Value", texture);
        return nbtItem;
    }
    
    /**
     * Null until onEnable gets past loadConfig0.
     */
    public static BetterBackpacks getInstance() {
        return instance;
    }
    
    /**
     * Builds the tier's template head, TierBackpack, permission node and denial messages from
     * Backpacks.<name> in backpacks.yml, which must exist. On the first load only, it then builds
     * the shaped recipe and its preview inventory and registers the recipe.
     */
    private void loadBackpack(String name, int tier) {
        final ConfigurationSection cfg = getFiles().getBackpacks().get().getConfigurationSection("Backpacks."+name);
        ItemStack temporalItem = backpackItem.clone();
        ItemMeta im = temporalItem.getItemMeta();
        final String displayname = LocalUtils.colorize(cfg.getString("Displayname"));
        final String texture = cfg.getString("Texture");
        final List<String> lore = LocalUtils.colorize(cfg.getStringList("Lore"));

        tierBackpacksMap.put(tier, new TierBackpack(displayname, lore, texture));
        im.setDisplayName(displayname);
        im.setLore(lore);
        // Adds every ItemFlag the server defines, so all flag-controlled tooltip parts are hidden.
        im.addItemFlags(ItemFlag.values());
        // Custom-model-data is read only when supported; 0 or a missing value leaves the meta
        // unchanged.
        final int model = pluginUtils.isCustomModelSupported()?cfg.getInt("Custom-model-data"):0;
        if(model > 0) im.setCustomModelData(model);
        temporalItem.setItemMeta(im);
        
        NBTItem nbtItem = new NBTItem(temporalItem);
        // The template carries the tier but no uuid; createBackpack(int) adds the random uuid that
        // isBackpackItem requires.
        NBTCompound compound = nbtItem.addCompound("betterbackpacks-backpack");
        compound.setInteger("betterbackpacks-backpack-tier", tier);
        NBTCompound skullCompound = nbtItem.addCompound("SkullOwner");
        LocalUtils.setUUID(skullCompound, "Id", UUID.randomUUID());
        NBTCompound properties = skullCompound.addCompound("Properties");
        NBTListCompound propertyTextures = properties.getCompoundList("textures").addCompound();
        propertyTextures.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
        propertyTextures.setString("Value", texture);
        
        // {TIER} in the shared node pattern is replaced by the tier, so "x.{TIER}" becomes "x.3"
        // for tier 3; a null pattern removes any node left for this tier by an earlier load.
        if(permissions.tierPermission == null) {
            backpackPermissionMap.remove(tier);
        } else {
            backpackPermissionMap.put(tier, permissions.tierPermission.replace("{TIER}", String.valueOf(tier)));
        }
        
        backpackCraftMessageMap.put(tier, LocalUtils.colorize(cfg.getString("Recipe.Cannot-craft",
                "&cYou don't have permission to craft this backpack!")));
        backpackRecipeMessageMap.put(tier, LocalUtils.colorize(cfg.getString("Recipe.Cannot-recipe",
                "&cYou don't have permission to view this backpack recipe or it isn't craftable!!")));
        // Stored before the recipe checks, so templates are refreshed even on later loads that
        // return early below.
        backpacksMap.put(tier, nbtItem);
        
        if(cfg.getBoolean("Recipe.Enabled",false)) {
            // On later loads this returns before any preview or recipe is built, so
            // backpacksRecipesMap keeps what the first load put in it.
            if(this.reload) {
                LocalUtils.logp("Reloading configuration doesn't update backpack "+name+" recipe. Skipping.. Please restart server if you want to reload recipes!");
                return;
            } else {
                if(logMode) LocalUtils.logp("Loading backpack "+name+" recipe..");
            }
            ShapedRecipe recipe;
            // Servers whose version weight is at least that of v1_12 use the keyed constructor,
            // giving keys such as betterbackpacks-backpack-tier3 for section Tier3; older servers
            // use the unkeyed one.
            if(pluginUtils.getServerVersion().getWeight() >= AlonsoUtils.ServerVersion.v1_12.getWeight()) {
                recipe = new ShapedRecipe(new NamespacedKey(this, "betterbackpacks-backpack-"+name.toLowerCase()), nbtItem.getItem());
            } else {
                recipe = new ShapedRecipe(nbtItem.getItem());
            }
            // The preview below reads three rows of three characters each, so Recipe.Shape must
            // have exactly that size; ShapedRecipe.shape itself rejects more than three rows or
            // columns.
            recipe.shape(cfg.getStringList("Recipe.Shape").toArray(new String[0]));
            // The first character of each ingredient key is mapped to a Material name. An unknown
            // name throws in valueOf and is logged and skipped, leaving that character without an
            // ingredient; Recipe.Ingredients must be a section.
            for(String ss : cfg.getConfigurationSection("Recipe.Ingredients").getKeys(false)) {
                try {
                    Material ingredient = Material.valueOf(cfg.getString("Recipe.Ingredients."+ss));
                    recipe.setIngredient(ss.charAt(0), ingredient);
                } catch (Exception ignored) {
                    LocalUtils.logp("&cInvalid ingredient material for "+name+": '"+cfg.getString("Recipe.Ingredients."+ss)+"'");
                }
            }
            // 54-slot preview whose holder carries the tier and the template; the selector panes
            // are placed first, at slots 1..7.
            Inventory inv = Bukkit.createInventory(new BackpackHolder(tier, nbtItem), 54, 
                    LocalUtils.colorize(cfg.getString("Recipe.Title")));
            for(Map.Entry<Integer, ItemStack> entry : tierRecipeSelectorMap.entrySet()) {
                inv.setItem(entry.getKey(), entry.getValue());
            }
            // Grid cell (row r, column c) goes to slot 19 + 9r + c, a 3x3 block at 19..21, 28..30
            // and 37..39; row 1, column 2 is slot 30. Spaces stay empty, and a character with no
            // ingredient yields null from the map, which leaves that slot empty.
            char[] row = recipe.getShape()[0].toCharArray();
            if(row[0] != ' ') {
                inv.setItem(19, recipe.getIngredientMap().get(row[0]));
            }
            if(row[1] != ' ') {
                inv.setItem(20, recipe.getIngredientMap().get(row[1]));
            }
            if(row[2] != ' ') {
                inv.setItem(21, recipe.getIngredientMap().get(row[2]));
            }
            
            row = recipe.getShape()[1].toCharArray();
            if(row[0] != ' ') {
                inv.setItem(28, recipe.getIngredientMap().get(row[0]));
            }
            if(row[1] != ' ') {
                inv.setItem(29, recipe.getIngredientMap().get(row[1]));
            }
            if(row[2] != ' ') {
                inv.setItem(30, recipe.getIngredientMap().get(row[2]));
            }
            
            row = recipe.getShape()[2].toCharArray();
            if(row[0] != ' ') {
                inv.setItem(37, recipe.getIngredientMap().get(row[0]));
            }
            if(row[1] != ' ') {
                inv.setItem(38, recipe.getIngredientMap().get(row[1]));
            }
            if(row[2] != ' ') {
                inv.setItem(39, recipe.getIngredientMap().get(row[2]));
            }
            // The crafted result is shown at slot 33, to the right of the grid.
            inv.setItem(33, nbtItem.getItem());
            if(logMode) LocalUtils.logp("Loaded backpack "+name+" recipe!");
            backpacksRecipesMap.put(tier, inv);
            // The recipe is added to the server only after its preview has been stored.
            Bukkit.addRecipe(recipe);
        } else {
            // On a later load the same restart hint is logged whether or not the recipe is
            // enabled.
            if(this.reload) {
                LocalUtils.logp("Reloading configuration doesn't update backpack "+name+" recipe. Skipping.. Please restart server if you want to reload recipes!");
            } else {
                LocalUtils.logp("Backpack "+name+" recipe is disabled!");
            }
        }
    }
    
    /**
     * Re-reads the options and rebuilds every derived item and map from the loaded files. GUI
     * selector items come first because loadBackpack copies them into recipe previews; tanks are
     * created once and only refreshed afterwards; the skin and upgrade maps are cleared before
     * their shops are configured and refilled. onEnable calls it once with reload false, and it is
     * public so it can run again later.
     */
    public void reloadMessages() {
        this.debugMode = getFiles().getConfig().get().getBoolean("Options.Debug-mode", false);
        this.logMode = getFiles().getConfig().get().getBoolean("Options.Log-mode", false);
        disabledWorlds = getFiles().getConfig().get().getStringList("Options.Disabled-worlds");
        backpackception = getFiles().getConfig().get().getBoolean("Options.Backpackception", false);
        defaultFlagIfNotSelected = getFiles().getConfig().get().getBoolean("Options.WorldGuard.Default-flag", true);
        disabledLeftClickMaterials = LocalUtils.getMaterials(getFiles().getConfig().get().getStringList("Options.Disabled-click"));
        if(disabledLeftClickMaterials.isEmpty()) {
            LocalUtils.logp("No materials were added to restrict right-click list! Ignoring..");
        } else {
            LocalUtils.logp("Successfully loaded "+disabledLeftClickMaterials.size()+" materials to restrict right-click in backpacks!");
        }
        loadGuiItems();
        loadRecipes();
        // Built through ItemUtils.buildHead with a fixed texture string; the name and lore come
        // from Items.Tank.Empty.
        emptyTank = ItemUtils.buildHead(LocalUtils.colorize(getFiles().getItems().get().getString("Items.Tank.Empty.Displayname")),
                LocalUtils.colorize(getFiles().getItems().get().getStringList("Items.Tank.Empty.Lore")),
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjkxYjdiMjE3MjVmMTQ2ZDI5YzE5MmI3NDVkNzlkMjI2MDMyNjdjN2FkODkzYmFkZWI2NTQ2ZTc0NjYwMDA2MCJ9fX0=");
        
        // Tanks are created only on the first call, and ids 3 and 4 exist only when
        // findMaterialOrDefault finds HONEY_BOTTLE or POWDER_SNOW_BUCKET. Later calls keep the
        // same objects and ask each one to reload its items.
        if(tanksMap.isEmpty()) {
            tanksMap.put(0, new WaterTank(this));
            tanksMap.put(1, new LavaTank(this));
            tanksMap.put(2, new MilkTank(this));
            if(LocalUtils.findMaterialOrDefault("HONEY_BOTTLE", null) != null) {
                tanksMap.put(3, new HoneyTank(this));
            }
            if(LocalUtils.findMaterialOrDefault("POWDER_SNOW_BUCKET", null) != null) {
                tanksMap.put(4, new PowderSnowTank(this));
            }
        } else {
            for(Tank tank : tanksMap.values()) {
                tank.loadItems();
            }
        }
        
        skinsEnabled = getFiles().getConfig().get().getBoolean("Options.Skins.Enabled",true);
        skinsShopEnabled = getFiles().getConfig().get().getBoolean("Options.Skins.Shop.Enabled",true);
        upgradesEnabled = getFiles().getConfig().get().getBoolean("Options.Upgrades.Enabled",true);
        upgradesShopEnabled = getFiles().getConfig().get().getBoolean("Options.Upgrades.Shop.Enabled",true);
        upgradesFrameEnabled = getFiles().getConfig().get().getBoolean("Options.Upgrades.Shop.Frame",true);
        // Rows are clamped to 1..6, so 0 becomes 1 and 9 becomes 6, which keeps every slot
        // computed below within 0..53.
        skinsShopRows = Math.max(1, Math.min(getFiles().getConfig().get().getInt("Options.Skins.Shop.Rows",6),6));
        upgradesShopRows = Math.max(1, Math.min(getFiles().getConfig().get().getInt("Options.Upgrades.Shop.Rows",4),6));
        
        // All skin and upgrade maps are emptied before reloading, and page 1 is put back at once
        // so the skins shop never looks up a missing first page.
        skinsMap.clear();
        skinsPageMap.clear();
        upgradesSlotsMap.clear();
        upgradesLevelMap.clear();
        upgradesMap.clear();
        skinsPageMap.put(1, new TreeMap<Integer, BackpackSkin>());
        
        if(skinsEnabled) {
            LocalUtils.logp("Skins are enabled! Players can apply skins to backpacks!");
        } else {
            LocalUtils.logp("Skins are disabled! Players cannot apply skins to backpacks..");
        }
        
        if(skinsShopEnabled) {
            // Comma-separated slots; entries that are not integers or fall outside 0..rows*9-1 are
            // dropped. With 3 rows the limit is 26, so "0,30,x,26" yields [0, 26].
            framesShopArray = Arrays.stream(getFiles().getConfig().get().getString("Options.Skins.Shop.Frames.Slots",
                    "0,1,2,3,4,5,6,7,8,9,17,18,26,27,35,36,44,45,46,47,48,49,50,51,52,53")
                    .split(",")).filter(LocalUtils::isInteger).map(Integer::valueOf)
                    .filter(integer -> integer >= 0 && integer <= ((skinsShopRows*9)-1))
                    .collect(Collectors.toList());
            // Parsed like the frame slots. An empty result falls back to 1..7, and sorting makes
            // skins fill slots in ascending order however the config lists them.
            skinsShopArray = Arrays.stream(getFiles().getConfig().get().getString("Options.Skins.Shop.Slots",
                    "10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43")
                    .split(",")).filter(LocalUtils::isInteger).map(Integer::parseInt)
                    .filter(integer -> integer >= 0 && integer <= ((skinsShopRows*9)-1))
                    .mapToInt(integer -> integer).toArray();
            if(skinsShopArray.length == 0) {
                LocalUtils.logp("Slots selected are not valid! Using default values: 1,2,3,4,5,6 and 7. Please edit your config to customize slots.");
                skinsShopArray = new int[]{1, 2, 3, 4, 5, 6, 7};
            }
            Arrays.sort(skinsShopArray);
            final int maxSkinsShopSlots = (skinsShopRows*9)-1;
            previousItem = LocalUtils.createItem(getFiles().getConfig().get().getConfigurationSection("Items.Previous"), Material.ARROW);
            nextItem = LocalUtils.createItem(getFiles().getConfig().get().getConfigurationSection("Items.Next"), Material.ARROW);
            closeSkinsItem = LocalUtils.createItem(getFiles().getConfig().get().getConfigurationSection("Items.Close-skins"), Material.BOOK);
            skinsFramePane = LocalUtils.createColored(getFiles().getConfig().get().getConfigurationSection("Items.Skins-shop-frame"), Color.BLACK);
            // Each button slot is clamped into the shop: previous and next stop at 0, while the
            // close slot may be -1, which openSkinsShop treats as hidden. With 6 rows, a Next slot
            // of 60 becomes 53.
            previousSlot = Math.max(0, Math.min(getFiles().getConfig().get().getInt("Items.Previous.Slot", 48), maxSkinsShopSlots));
            nextSlot = Math.max(0, Math.min(getFiles().getConfig().get().getInt("Items.Next.Slot", 50), maxSkinsShopSlots));
            closeSkinsSlot = Math.max(-1, Math.min(getFiles().getConfig().get().getInt("Items.Close-skins.Slot", 49), maxSkinsShopSlots));
            final String closeSkinsCommandStr = getFiles().getConfig().get().getString("Items.Close-skins.Command", "none");
            // The string "none" in any letter case turns the close command off.
            closeSkinsCommand = closeSkinsCommandStr.equalsIgnoreCase("none") ? null : new CommandData(closeSkinsCommandStr);
            LocalUtils.logp("Skins shop is enabled! Loading skins..");
        } else {
            LocalUtils.logp("Skins shop is disabled! Skipping..");
        }
        // Runs even when the shop is disabled, paging skins with whatever skinsShopArray holds
        // from earlier.
        loadSkins();
        
        if(upgradesEnabled) {
            LocalUtils.logp("Upgrades are enabled! Players can use upgrade items with backpacks!");
        } else {
            LocalUtils.logp("Upgrades are disabled! Players cannot use upgrade items with backpacks..");
        }
        
        if(upgradesShopEnabled) {
            // Same clamping rule as the skins shop, with rows*9-1 as the last slot; 4 rows cap the
            // close slot at 35, and -1 still hides it.
            final int maxUpgradesShopSlots = (upgradesShopRows*9)-1;
            closeUpgradesItem = LocalUtils.createItem(getFiles().getConfig().get().getConfigurationSection("Items.Close-upgrades"),
                    Material.BOOK);
            upgradesFramePane = LocalUtils.createColored(getFiles().getConfig().get().getConfigurationSection("Items.Upgrades-shop-frame"),
                    Color.BLACK);
            closeUpgradesSlot = Math.max(-1, Math.min(getFiles().getConfig().get().getInt("Items.Close-upgrades.Slot", 49),
                    maxUpgradesShopSlots));
            final String closeUpgradesCommandStr = getFiles().getConfig().get().getString("Items.Close-upgrades.Command", "none");
            closeUpgradesCommand = closeUpgradesCommandStr.equalsIgnoreCase("none") ? null : 
                new CommandData(closeUpgradesCommandStr);
        } else {
            LocalUtils.logp("Upgrades shop is disabled! Skipping..");
            // No shop inventory is kept while the shop is off, and openUpgradesShop returns null
            // in that case.
            upgradesInventory = null;
        }
        loadUpgrades();
    }
    
    /**
     * Loads the eight fixed upgrade keys from config.yml; a key whose section is missing is
     * skipped without a message, so the logged count can be below eight.
     */
    private void loadUpgrades() {
        loadTierUpgrade("one-tier", UpgradeType.ONE_TIER);
        loadTierUpgrade("tier-two", UpgradeType.DIRECT_TIER_2);
        loadTierUpgrade("tier-three", UpgradeType.DIRECT_TIER_3);
        loadTierUpgrade("tier-four", UpgradeType.DIRECT_TIER_4);
        loadTierUpgrade("tier-five", UpgradeType.DIRECT_TIER_5);
        loadTierUpgrade("tier-six", UpgradeType.DIRECT_TIER_6);
        loadOwnerSkinUpgrade("owner-skin", UpgradeType.OWNER_SKIN);
        loadBuyerSkinUpgrade("buyer-skin", UpgradeType.BUYER_SKIN);
        LocalUtils.logp("Successfully loaded "+upgradesMap.size()+" upgrades!");
    }
    
    /**
     * Reads one tier upgrade, with a default for every field, and registers it under its key, its
     * shop slot and its type id. A missing Slot means slot 0, so several such upgrades overwrite
     * each other in upgradesSlotsMap while all of them stay in the other two maps.
     */
    private void loadTierUpgrade(String index, UpgradeType type) {
        final ConfigurationSection cfg = getFiles().getConfig().get().getConfigurationSection("Upgrades."+index);
        if(cfg != null) {
            final int offsetSlot = cfg.getInt("Slot", 0);
            final String offsetTexture = cfg.getString("Texture", "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=");
            final String offsetDisplayname = cfg.getString("Displayname", "&4&lUnknown Upgrade");
            final String offsetPermission = cfg.getString("Permission", "none");
            final int offsetPrice = cfg.getInt("Price", 0);
            // Custom model data is read only when the server supports it; otherwise 0 is passed.
            final int offsetModel = pluginUtils.isCustomModelSupported() ? cfg.getInt("Custom-model-data", 0) : 0;
            final boolean strict = cfg.getBoolean("Strict", false);
            final List<String> offsetShopLore = cfg.getStringList("Shop-lore");
            final List<String> offsetItemLore = cfg.getStringList("Item");
            final String offsetNoPermissionMessage = cfg.getString("No-permission-message", 
                    "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!");
            final String offsetNoMoneyMessage = cfg.getString("Not-enough-money-message", "&cYou cannot afford this upgrade :(");
            final String offsetStrictMessage = cfg.getString("Cannot-apply-permission", 
                    "&cYou cannot apply this upgrade! You require &a[VIP]&c rank, purchase it on &bstore.yournetwork.net&c!");
            
            final TierUpgrade tierUpgrade = new TierUpgrade(index, offsetTexture, offsetPrice, offsetModel, offsetPermission, offsetDisplayname,
                    type, offsetShopLore, offsetItemLore, strict, offsetNoPermissionMessage, offsetNoMoneyMessage, offsetStrictMessage);
            upgradesMap.put(index, tierUpgrade);
            upgradesSlotsMap.put(offsetSlot, tierUpgrade);
            upgradesLevelMap.put(type.getId(), tierUpgrade);
            if(logMode) LocalUtils.logp("Successfully loaded '"+index+"' upgrade!");
        }
    }
    
    /**
     * Same as loadTierUpgrade, plus Rename, which stays null when missing.
     */
    private void loadOwnerSkinUpgrade(String index, UpgradeType type) {
        final ConfigurationSection cfg = getFiles().getConfig().get().getConfigurationSection("Upgrades."+index);
        if(cfg != null) {
            final int offsetSlot = cfg.getInt("Slot", 0);
            final String offsetTexture = cfg.getString("Texture", "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=");
            final String offsetDisplayname = cfg.getString("Displayname", "&4&lUnknown Upgrade");
            final String offsetPermission = cfg.getString("Permission","none");
            final String offsetRename = cfg.getString("Rename", null);
            final int offsetPrice = cfg.getInt("Price", 0);
            final int offsetModel = pluginUtils.isCustomModelSupported() ? cfg.getInt("Custom-model-data", 0) : 0;
            final boolean strict = cfg.getBoolean("Strict", false);
            final List<String> offsetShopLore = cfg.getStringList("Shop-lore");
            final List<String> offsetItemLore = cfg.getStringList("Item");
            final String offsetNoPermissionMessage = cfg.getString("No-permission-message", 
                    "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!");
            final String offsetNoMoneyMessage = cfg.getString("Not-enough-money-message", "&cYou cannot afford this upgrade :(");
            final String offsetStrictMessage = cfg.getString("Cannot-apply-permission", 
                    "&cYou cannot apply this upgrade! You require &a[VIP]&c rank, purchase it on &bstore.yournetwork.net&c!");
            
            final OwnerSkinUpgrade ownerUpgrade = new OwnerSkinUpgrade(index, offsetTexture, offsetPrice, offsetModel, offsetPermission, 
                    offsetDisplayname, offsetRename, type, offsetShopLore, offsetItemLore, strict, offsetNoPermissionMessage, offsetNoMoneyMessage, offsetStrictMessage);
            upgradesMap.put(index, ownerUpgrade);
            upgradesSlotsMap.put(offsetSlot, ownerUpgrade);
            upgradesLevelMap.put(type.getId(), ownerUpgrade);
            if(logMode) LocalUtils.logp("Successfully loaded '"+index+"' upgrade!");
        }
    }
    
    /**
     * Reads the same fields as the owner skin except Texture, which BuyerSkinUpgrade is not given.
     */
    private void loadBuyerSkinUpgrade(String index, UpgradeType type) {
        final ConfigurationSection cfg = getFiles().getConfig().get().getConfigurationSection("Upgrades."+index);
        if(cfg != null) {
            final int offsetSlot = cfg.getInt("Slot", 0);
            final String offsetDisplayname = cfg.getString("Displayname", "&4&lUnknown Upgrade");
            final String offsetPermission = cfg.getString("Permission","none");
            final String offsetRename = cfg.getString("Rename", null);
            final int offsetPrice = cfg.getInt("Price", 0);
            final int offsetModel = pluginUtils.isCustomModelSupported() ? cfg.getInt("Custom-model-data", 0) : 0;
            final boolean strict = cfg.getBoolean("Strict", false);
            final List<String> offsetShopLore = cfg.getStringList("Shop-lore");
            final List<String> offsetItemLore = cfg.getStringList("Item");
            final String offsetNoPermissionMessage = cfg.getString("No-permission-message", 
                    "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!");
            final String offsetNoMoneyMessage = cfg.getString("Not-enough-money-message", "&cYou cannot afford this upgrade :(");
            final String offsetStrictMessage = cfg.getString("Cannot-apply-permission", 
                    "&cYou cannot apply this upgrade! You require &a[VIP]&c rank, purchase it on &bstore.yournetwork.net&c!");
            
            final BuyerSkinUpgrade buyerUpgrade = new BuyerSkinUpgrade(index, offsetPrice, offsetModel, offsetPermission, offsetDisplayname, 
                    offsetRename, type, offsetShopLore, offsetItemLore, strict, offsetNoPermissionMessage, offsetNoMoneyMessage, offsetStrictMessage);
            upgradesMap.put(index, buyerUpgrade);
            upgradesSlotsMap.put(offsetSlot, buyerUpgrade);
            upgradesLevelMap.put(type.getId(), buyerUpgrade);
            if(logMode) LocalUtils.logp("Successfully loaded '"+index+"' upgrade!");
        }
    }
    
    /**
     * Reads each child section of Skins in skins.yml into a BackpackSkin and places it on a shop
     * page. Every child of Skins must be a section, because cfg is used without a null check.
     */
    private void loadSkins() {
        final ConfigurationSection configurationSection = getFiles().getSkins().get().getConfigurationSection("Skins");
        if(configurationSection == null) {
            LocalUtils.logp("Skins section in skins.yml file is not valid. Skipping..");
            return;
        }
        int loaded = 0;
        for(String index : configurationSection.getKeys(false)) {
            final ConfigurationSection cfg = configurationSection.getConfigurationSection(index);
            final String offsetTexture = cfg.getString("Texture", "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=");
            final String offsetDisplayname = cfg.getString("Displayname", "&4&lUnknown Skin");
            final String offsetPermission = cfg.getString("Permission","none");
            final boolean offsetStrict = cfg.getBoolean("Strict", false);
            final int offsetPrice = cfg.getInt("Price", 0);
            final int offsetModel = pluginUtils.isCustomModelSupported() ? cfg.getInt("Custom-model-data", 0) : 0;
            final String offsetRename = cfg.getString("Rename", "none");
            final List<String> offsetShopLore = cfg.getStringList("Shop-lore");
            final List<String> offsetItemLore = cfg.getStringList("Item");
            // offsetNoMoneyMessage holds the No-permission-message text and offsetNoMoneyMessage2
            // the Not-enough-money-message text; they are passed to BackpackSkin in that order.
            final String offsetNoMoneyMessage = cfg.getString("No-permission-message", 
                    "&cYou don't have permission to purchase this skin! Purchase a rank on &bstore.yournetwork.net&c!");
            final String offsetNoMoneyMessage2 = cfg.getString("Not-enough-money-message", "&cYou cannot afford this skin :(");
            final String offsetStrictMessage = cfg.getString("Cannot-apply-permission", 
                    "&cYou cannot apply this skin! You require &a[VIP]&c rank, purchase it on &bstore.yournetwork.net&c!");
            final BackpackSkin bpSkin = new BackpackSkin(index, offsetTexture, offsetDisplayname, offsetPermission, offsetStrict, offsetPrice,
                    offsetModel, offsetRename, offsetShopLore, offsetItemLore, offsetNoMoneyMessage, offsetNoMoneyMessage2, offsetStrictMessage);
            this.skinsMap.put(index, bpSkin);
            // With n skins after the insert and k slots per page, page = ceil(n/k) and slot =
            // skinsShopArray[(n-1) % k]. With k = 28, skin 28 lands on page 1 in the last slot and
            // skin 29 on page 2 in the first; with the 1..7 fallback, skin 8 goes to page 2, slot
            // 1.
            int current = (int) Math.ceil(skinsMap.size()/((double) skinsShopArray.length));
            if(!skinsPageMap.containsKey(current)) {
                skinsPageMap.put(current, new TreeMap<Integer, BackpackSkin>());
            }
            skinsPageMap.get(current).put(skinsShopArray[(skinsMap.size()-1)%skinsShopArray.length], bpSkin);
            loaded++;
            if(logMode) LocalUtils.logp("Successfully loaded '"+index+"' skin!");
        }
        if(loaded == 0) {
            LocalUtils.logp("Couldn't load skins for the shop! Maybe add some..");
        } else {
            LocalUtils.logp("Successfully loaded "+loaded+" backpacks skins in "+skinsPageMap.size()+" pages for the Skin Shop!");
        }
    }
    
    /**
     * Rebuilds the recipe preview selector: a close pane at key 1 and tier panes at keys 2..7,
     * named from Items.Tiers-recipes in items.yml. On servers without the modern pane names,
     * STAINED_GLASS_PANE with data 14 and 15 is used instead.
     */
    private void loadGuiItems() {
        tierRecipeSelectorMap.clear();
        ItemStack close;
        try {
        	close = new ItemStack(Material.valueOf("RED_STAINED_GLASS_PANE"));
        } catch (Exception ignored) {
        	close = new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, (short) 14);
        }
        ItemMeta im = close.getItemMeta();
        im.setDisplayName(LocalUtils.colorize(getFiles().getItems().get().getString("Items.Tiers-recipes.Close.Displayname")));
        im.setLore(LocalUtils.colorize(getFiles().getItems().get().getStringList("Items.Tiers-recipes.Close.Lore")));
        im.addItemFlags(ItemFlag.values());
        int cmd = pluginUtils.isCustomModelSupported() ? getFiles().getItems().get().getInt("Items.Tiers-recipes.Close.Custom-model-data", 0) : 0;
        if(cmd > 0) im.setCustomModelData(cmd);
        close.setItemMeta(im);
        tierRecipeSelectorMap.put(1, close);
        ItemStack black;
        try {
        	black = new ItemStack(Material.valueOf("BLACK_STAINED_GLASS_PANE"));
        } catch (Exception ignored) {
        	black = new ItemStack(Material.valueOf("STAINED_GLASS_PANE"), 1, (short) 15);
        }
        FileConfiguration cfg = getFiles().getItems().get();
        tierRecipeSelectorMap.put(2, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-recipes.1"), 1));
        tierRecipeSelectorMap.put(3, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-recipes.2"), 2));
        tierRecipeSelectorMap.put(4, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-recipes.3"), 3));
        tierRecipeSelectorMap.put(5, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-recipes.4"), 4));
        tierRecipeSelectorMap.put(6, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-recipes.5"), 5));
        tierRecipeSelectorMap.put(7, simpleItem(black, cfg.getConfigurationSection("Items.Tiers-recipes.6"), 6));
    }
    
    /**
     * Clones the base, sets the stack size to amount so the count shows the tier, and applies the
     * name, lore, optional custom model data and all item flags from the section, which must not
     * be null.
     */
    private ItemStack simpleItem(ItemStack item, ConfigurationSection cfg, int amount) {
        ItemStack temp = item.clone();
        temp.setAmount(amount);
        ItemMeta im = temp.getItemMeta();
        im.setDisplayName(LocalUtils.colorize(cfg.getString("Displayname")));
        im.setLore(LocalUtils.colorize(cfg.getStringList("Lore")));
        int cmd = pluginUtils.isCustomModelSupported() ? cfg.getInt("Custom-model-data", 0) : 0;
        if(cmd > 0) im.setCustomModelData(cmd);
        im.addItemFlags(ItemFlag.values());
        temp.setItemMeta(im);
        return temp;
    }
    
    /**
     * Builds a plain textured head from the backpack template with a random owner Id and the fixed
     * Signature. Unlike createSampleBackpack it adds no plugin compound, so getPluginItemType
     * returns null for the result.
     */
    public ItemStack buildHead(String displayname, List<String> lore, String texture) {
        ItemStack temporalItem = backpackItem.clone();
        ItemMeta im = temporalItem.getItemMeta();
        im.setDisplayName(displayname);
        im.setLore(lore);
        im.addItemFlags(ItemFlag.values());
        temporalItem.setItemMeta(im);
        
        NBTItem nbtItem = new NBTItem(temporalItem);
        NBTCompound skullCompound = nbtItem.addCompound("SkullOwner");
        LocalUtils.setUUID(skullCompound, "Id", UUID.randomUUID());
        NBTCompound properties = skullCompound.addCompound("Properties");
        NBTListCompound propertyTextures = properties.getCompoundList("textures").addCompound();
        propertyTextures.setString("Signature", "XpRfRz6/vXE6ip7/vq+40H6W70GFB0yjG6k8hG4pmFdnJFR+VQhslE0gXX/i0OAGThcAVSIT+/W1685wUxNofAiy+EhcxGNxNSJkYfOgXEVHTCuugpr+EQCUBI6muHDKms3PqY8ECxdbFTUEuWxdeiJsGt9VjHZMmUukkGhk0IobjQS3hjQ44FiT1tXuUU86oAxqjlKFpXG/iXtpcoXa33IObSI1S3gCKzVPOkMGlHZqRqKKElB54I2Qo4g5CJ+noudIDTzxPFwEEM6XrbM0YBi+SOdRvTbmrlkWF+ndzVWEINoEf++2hkO0gfeCqFqSMHuklMSgeNr/YtFZC5ShJRRv7zbyNF33jZ5DYNVR+KAK9iLO6prZhCVUkZxb1/BjOze6aN7kyN01u3nurKX6n3yQsoQQ0anDW6gNLKzO/mCvoCEvgecjaOQarktl/xYtD4YvdTTlnAlv2bfcXUtc++3UPIUbzf/jpf2g2wf6BGomzFteyPDu4USjBdpeWMBz9PxVzlVpDAtBYClFH/PFEQHMDtL5Q+VxUPu52XlzlUreMHpLT9EL92xwCAwVBBhrarQQWuLjAQXkp3oBdw6hlX6Fj0AafMJuGkFrYzcD7nNr61l9ErZmTWnqTxkJWZfZxmYBsFgV35SKc8rkRSHBNjcdKJZVN4GA+ZQH5B55mi4=");
        propertyTextures.setString("Value", texture);
        
        return nbtItem.getItem();
    }
    
    /**
     * Written as the config.yml header whenever updateConfigConfiguration saves; RESPECT_MY_WORK
     * is concatenated into it.
     */
    private final String HEADER =
            "     ___      _   _           ___          _                 _       ___                 "
                    + "Our plugins: https://pluginauthor.example/plugins\n"
                    + "    | _ ) ___| |_| |_ ___ _ _| _ ) __ _ __| |___ __  __ _ __| |__ __| _ \\_ _ ___         "
                    + "Support server: https://pluginauthor.example/discord\n"
                    + "    | _ \\/ -_)  _|  _/ -_) '_| _ \\/ _` / _| / / '_ \\/ _` / _| / /(_-<  _/ '_/ _ \\        "
                    + "Youtube: https://pluginauthor.example/play\n"
                    + "    |___/\\___|\\__|\\__\\___|_| |___/\\__,_\\__|_\\_\\ .__/\\__,_\\__|_\\_\\/__/_| |_| \\___/"
                    + "        Test server: plugins.pluginauthor.example\n"
                    + "                              by PluginAuthor |_|                                        "
                    + "Twitch: https://pluginauthor.example/twitch\n"
                    + "              Considering donating? https://pluginauthor.example/donate                      "
                    + "Thanks for purchasing my plugin! Only buyers receive support.\n\n                         "
                    + ">> If your spigot profile link is not https://www.spigotmc.org/members/"
                    + RESPECT_MY_WORK + "/\n               consider purchasing our plugin from "
                    + "https://pluginauthor.example/BetterBackpacksPro to support our hard work. <<";
    
    /**
     * Runs the four file updaters with config.yml first; each one reads
     * Updates.Auto-update-configuration from config.yml and only logs when it is false.
     */
    private void updateConfiguration() {
        updateConfigConfiguration();
        updateItemsConfiguration();
        updateSkinsConfiguration();
        updateBackpacksConfiguration();
    }
    
    private void updateItemsConfiguration() {
        // A missing flag counts as true, so a config without the key is still updated.
        if(getFiles().getConfig().get().getBoolean("Updates.Auto-update-configuration",true)) {
            boolean save = false;
            {
                // The old two-line tank lore is replaced by the three-line text only on an exact
                // match; a customised lore is left as it is.
                if(getFiles().getItems().get().getStringList("Items.Tank.Empty.Lore").equals(new ArrayList<String>(Arrays.asList(
                        "&7Store up to 6 buckets of","&7water, lava, milk or honey.")))) {
                    getFiles().getItems().get().set("Items.Tank.Empty.Lore", Arrays.asList("&7Store up to 6 buckets of","&7water, lava, milk, honey","&7or powder snow."));
                    save = true;
                }
                // addConfig stands on the left of || so it runs even when save is already true;
                // with the operands swapped, short-circuit evaluation would skip every default
                // after the first change.
                save = addConfig(getFiles().getItems().get(), "Items.Tank.Empty.Lore",
                        Arrays.asList("&7Store up to 6 buckets of","&7water, lava, milk, honey","&7or powder snow."))|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tank.Filled.Powder-snow", "&f&lPowder Snow tank")|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-recipes.Close.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-recipes.1.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-recipes.2.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-recipes.3.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-recipes.4.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-recipes.5.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-recipes.6.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-build.1.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-build.2.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-build.3.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-build.4.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-build.5.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getItems().get(), "Items.Tiers-build.6.Custom-model-data", 0)|| save;
            }
            
            // The file is written only when some default was added or replaced, and the header is
            // set just before that write.
            if(save) {
                getFiles().getItems().get().options().header(" This file was generated by BetterBackpacks Pro.\n Do not add new items here or you'll get errors.");
                getFiles().getItems().save();
            } 
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] "+"\u00a77items.yml is up-to-date!");
        } else {
            LocalUtils.logp("&cConfiguration auto-update is not enabled! &7Ignoring items.yml changes..");
            LocalUtils.logp("&cYou might get a lot of errors as you don't allow plugin to generate the new config");
            LocalUtils.logp("&cadded in new updates! Make sure you enable it and restart if you have errors.");
        }
    }
    
    private void updateSkinsConfiguration() {
        if(getFiles().getConfig().get().getBoolean("Updates.Auto-update-configuration",true)) {
            boolean save = false;
            {
                ConfigurationSection section = getFiles().getSkins().get().getConfigurationSection("Skins");
                // Each skin section gets Custom-model-data 0 when it is missing; entries that are
                // not sections are skipped.
                if(section != null) for(String s : section.getKeys(false)) {
                    ConfigurationSection cfg = section.getConfigurationSection(s);
                    if(cfg == null) continue;
                    save = addConfig(cfg, "Custom-model-data", 0)|| save;
                }
            }
            
            if(save) {
                getFiles().getSkins().get().options().header(" This file has been updated by BetterBackpacks Pro plugin automatically.\n You can't select skins slots directly. Slots are selected in config file, skins will be sorted there automatically.\n Create as many skins as you WANT! These are automatically placed in the inventory.");
                getFiles().getSkins().save();
            } 
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] "+"\u00a77skins.yml is up-to-date!");
        } else {
            LocalUtils.logp("&cConfiguration auto-update is not enabled! &7Ignoring skins.yml changes..");
            LocalUtils.logp("&cYou might get a lot of errors as you don't allow plugin to generate the new config");
            LocalUtils.logp("&cadded in new updates! Make sure you enable it and restart if you have errors.");
        }
    }
    
    private void updateBackpacksConfiguration() {
        if(getFiles().getConfig().get().getBoolean("Updates.Auto-update-configuration",true)) {
            boolean save = false;
            {
                ConfigurationSection section = getFiles().getBackpacks().get().getConfigurationSection("Backpacks");
                // Each backpack section gets Custom-model-data 0 when it is missing; entries that
                // are not sections are skipped.
                if(section != null) for(String s : section.getKeys(false)) {
                    ConfigurationSection cfg = section.getConfigurationSection(s);
                    if(cfg == null) continue;
                    save = addConfig(cfg, "Custom-model-data", 0)|| save;
                }
            }
            
            if(save) {
                getFiles().getBackpacks().get().options().header(" This file has been updated by BetterBackpacks plugin automatically.\n You cannot add more backpacks here. PLEASE DON'T TRY!");
                getFiles().getBackpacks().save();
            } 
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] "+"\u00a77skins.yml is up-to-date!");
        } else {
            LocalUtils.logp("&cConfiguration auto-update is not enabled! &7Ignoring skins.yml changes..");
            LocalUtils.logp("&cYou might get a lot of errors as you don't allow plugin to generate the new config");
            LocalUtils.logp("&cadded in new updates! Make sure you enable it and restart if you have errors.");
        }
    }
    
    /**
     * Adds every missing config.yml key with its default, in the fixed order below; addConfig
     * never overwrites a value that is already present.
     */
    private void updateConfigConfiguration() {
        if(getFiles().getConfig().get().getBoolean("Updates.Auto-update-configuration",true)) {
            boolean save = false;
            {
                save = addConfig(getFiles().getConfig().get(), "Updates.Auto-update-configuration", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Aliases", Arrays.asList("betterbackpack","bbackpack","bbackpacks","bbp"))|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Help.Admin", Arrays.asList(
                        "&2 /betterbackpacks skins <player> &f- &aOpen skins shop for player",
                        "&2 /betterbackpacks upgrades <player> &f- &aOpen upgrades shop for player",
                        "&2 /betterbackpacks recipe <player> &f- &aOpen recipe for player",
                        "&2 /betterbackpacks unique <player> &f- &aOpen unique backpacks for player",
                        "&2 /betterbackpacks give <player> <tier> &f- &aGive backpack to player",
                        "&2 /betterbackpacks giveskin <player> <skin> &f- &aGive a skin to player",
                        "&2 /betterbackpacks giveupgrade <player> <upgrade> &f- &aGive a skin to player",
                        "&2 /betterbackpacks build <player> <tier> <texture> &f- &aBuild backpack for player with texture",
                        "&2 /betterbackpacks reload &f- &aReload configuration"))|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Help.User", Arrays.asList("&2 /betterbackpacks skins &f- &aOpen skins shop",
                        "&2 /betterbackpacks upgrades &f- &aOpen upgrades shop",
                        "&2 /betterbackpacks recipe &f- &aOpen recipe",
                        "&2 /betterbackpacks unique &f- &aOpen unique backpacks"))|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Cannot-number-key", "&cYou cannot use number keys in backpacks!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Cannot-craft-stacked", "&cYou cannot craft stacked backpacks. Craft one by one..")|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Debug-mode", false)|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Corrupted-backpack", "&cThis backpack seems to be corrupted or was obtained illegally. Please destroy it :)")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Cooldown-message", "&cYou are using backpacks too fast. Wait some seconds!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.WorldGuard.Warning", Arrays.asList("Default flag:",
                        " This is the default behavior if the flag is not specified BUT you are inside in a WorldGuard region.",
                        "  true - Players can open backpacks.","  false - Players cannot open backpacks."))|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.WorldGuard.Default-flag", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.WorldGuard.Disabled-region", "&cYou cannot use backpacks in this region!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Disabled-click", Arrays.asList("SHULKER_BOX","BLACK_SHULKER_BOX","WHITE_SHULKER_BOX",
                        "ORANGE_SHULKER_BOX","MAGENTA_SHULKER_BOX","LIGHT_BLUE_SHULKER_BOX","YELLOW_SHULKER_BOX","LIME_SHULKER_BOX","PINK_SHULKER_BOX","GRAY_SHULKER_BOX",
                        "SILVER_SHULKER_BOX","CYAN_SHULKER_BOX","PURPLE_SHULKER_BOX","BLUE_SHULKER_BOX","BROWN_SHULKER_BOX","GREEN_SHULKER_BOX","RED_SHULKER_BOX"))|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Cannot-right-click", "&cYou cannot right click this item in backpack!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Economy-not-supported", "&cEconomy system is not available in this server :(")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Transaction-error", "&cCouldn't perform transaction. Try again later, if error persists contact an administrator!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skin-purchased", "&aYou successfully purchased &r{SKIN}&a for ${PRICE}!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Corrupted-skin", "&cThis skin seems to be corrupted or was obtained illegally. Please destroy it :)")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skin-applied", "&aSuccessfully applied &r{SKIN}&r&a to your backpack :)")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Sorting-disabled", "&cYou cannot sort items when using backpacks!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Corrupted", "&cThis upgrade seems to be corrupted or was obtained illegally. Please destroy it :)")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Cannot-security", "&cThis backpack seems a bit weird.. To prevent the loss of your items you cannot upgrade this backpack, try opening your backpack once or getting a new one!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Already-last-tier", "&cYour backpack is already last tier!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Backpack-tier-is-greater", "&cYour backpack tier is better than this upgrade! Why doing that?")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Unknown-upgrade", "&cUnknown upgrade! Are you coming from the future..?")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Direct-upgrade-success", "&aYou upgraded your backpack from {OLD_SIZE} to {NEW_SIZE} slots!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.One-upgrade-success", "&aYou upgraded your backpack from {OLD_SIZE} to {NEW_SIZE} slots!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Main-command", "betterbackpacks")|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Support-developer", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Log-mode", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Upgrades.Enabled", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Upgrades.Shop.Enabled", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Upgrades.Shop.Frame", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Upgrades.Shop.Rows", 4)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Upgrades.Shop.Title", "&8Upgrades Shop")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Purchased", "&aYou purchased &r{UPGRADE}&a for {PRICE}.")|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Skins.Enabled", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Skins.Shop.Enabled", true)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Skins.Shop.Rows", 6)|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Skins.Shop.Slots", "10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43")|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Skins.Shop.Title", "&8Skins Shop ({PAGE}/{MAX})")|| save;
                save = addConfig(getFiles().getConfig().get(), "Options.Skins.Shop.Frames.Slots", "0,1,2,3,4,5,6,7,8,9,17,18,26,27,35,36,44,45,46,47,48,49,50,51,52,53")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Previous.Slot", 48)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Previous.Material", "ARROW")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Previous.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNWYxMzNlOTE5MTlkYjBhY2VmZGMyNzJkNjdmZDg3YjRiZTg4ZGM0NGE5NTg5NTg4MjQ0NzRlMjFlMDZkNTNlNiJ9fX0=")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Previous.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Previous.Displayname", "&9Previous page")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Previous.Lore", Arrays.asList("&7Go to previous page."))|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Next.Slot", 50)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Next.Material", "ARROW")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Next.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTNmYzUyMjY0ZDhhZDllNjU0ZjQxNWJlZjAxYTIzOTQ3ZWRiY2NjY2Y2NDkzNzMyODliZWE0ZDE0OTU0MWY3MCJ9fX0=")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Next.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Next.Displayname", "&9Next page")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Next.Lore", Arrays.asList("&7Go to next page."))|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-skins.Slot", 49)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-skins.Material", "BOOK")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-skins.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmViNTg4YjIxYTZmOThhZDFmZjRlMDg1YzU1MmRjYjA1MGVmYzljYWI0MjdmNDYwNDhmMThmYzgwMzQ3NWY3In19fQ==")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-skins.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-skins.Displayname", "&cClose")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-skins.Lore", Arrays.asList("&7Close Skins shop."))|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-skins.Command", "none")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-upgrades.Slot", 31)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-upgrades.Material", "BOOK")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-upgrades.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmViNTg4YjIxYTZmOThhZDFmZjRlMDg1YzU1MmRjYjA1MGVmYzljYWI0MjdmNDYwNDhmMThmYzgwMzQ3NWY3In19fQ==")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-upgrades.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-upgrades.Displayname", "&cClose")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-upgrades.Lore", Arrays.asList("&7Close Upgrades shop."))|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Close-upgrades.Command", "none")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Skins-shop-frame.Dyeable-type", "GLASS_PANE")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Skins-shop-frame.Color", "BLACK")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Skins-shop-frame.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Skins-shop-frame.Displayname", "&r")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Skins-shop-frame.Lore", new ArrayList<String>())|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Upgrades-shop-frame.Dyeable-type", "GLASS_PANE")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Upgrades-shop-frame.Color", "BLACK")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Upgrades-shop-frame.Custom-model-data", 0)|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Upgrades-shop-frame.Displayname", "&r")|| save;
                save = addConfig(getFiles().getConfig().get(), "Items.Upgrades-shop-frame.Lore", new ArrayList<String>())|| save;
                save = addConfig(getFiles().getConfig().get(), "Permissions.Skins-shop", "none")|| save;
                save = addConfig(getFiles().getConfig().get(), "Permissions.Skins-apply", "none")|| save;
                save = addConfig(getFiles().getConfig().get(), "Permissions.Upgrades-shop", "none")|| save;
                save = addConfig(getFiles().getConfig().get(), "Permissions.Upgrades-apply", "none")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skins-shop-disabled", "&cSkins shop is not enabled in this server :(")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Shop-disabled", "&cUpgrades shop is not enabled in this server :(")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skins-shop-opened-other", "&aYou opened skins shop for {TARGET}.")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Shop-opened-other", "&aYou opened upgrades shop for {TARGET}.")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Cannot-apply-skin-permission", "&cYou cannot apply this skin! You require permission '&b{PERMISSION}&c'!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skins.Shop-no-permission", "&cYou don't have permission to open skins shop :(")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skins.No-permission", "&cYou cannot apply skins! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Shop-no-permission", "&cYou don't have permission to open upgrades shop :(")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.No-permission", "&cYou cannot use upgrades! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Successfully-owner-skin", "&aSuccessfully applied &r{UPGRADE}&r&a to your backpack!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Successfully-buyer-skin", "&aSuccessfully applied &r{UPGRADE}&r&a to your backpack!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.Invalid-identifier", "&cProvided upgrade identifier doesn't exist.")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.You-received", "&aYou received a &r{UPGRADE}&r&a!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Upgrades.You-gave", "&6You gave {TARGET} a &r{UPGRADE}&r&6!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skins.Invalid-identifier", "&cProvided skin identifier doesn't exist.")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skins.You-received", "&aYou received a &r{SKIN}&r&a!")|| save;
                save = addConfig(getFiles().getConfig().get(), "Messages.Skins.You-gave", "&6You gave {TARGET} a &r{SKIN}&r&6!")|| save;
                
                {
                    // Defaults for the eight upgrade sections that loadUpgrades reads, including
                    // the shop slots those upgrades use.
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Slot", 12)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTA1YTJjYWI4YjY4ZWE1N2UzYWY5OTJhMzZlNDdjOGZmOWFhODdjYzg3NzYyODE5NjZmOGMzY2YzMWEzOCJ9fX0=")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Displayname", "&f&lOne Tier Upgrade")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Price", 10000)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Permission", "betterbackpacks.upgrades.one-tier")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Strict", false)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Shop-lore", Arrays.asList("&7Upgrade you backpack to the next Tier!",
                            "&7Price: &a{PRICE}","","&eClick to purchase."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Item", Arrays.asList("&7Upgrade you backpack to the next Tier!",
                            "","&eApply this upgrade to your backpack."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.No-permission-message", "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Not-enough-money-message", "&cYou cannot afford this upgrade :(")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.one-tier.Cannot-apply-permission", "&cYou cannot apply this upgrade! You require &b[MVP]&c rank, purchase it on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Slot", 14)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjEzYjc3OGM2ZTUxMjgwMjQyMTRmODU5YjRmYWRjNzczOGM3YmUzNjdlZTRiOWI4ZGJhZDc5NTRjZmYzYSJ9fX0=")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Displayname", "&c&lTier 2 Backpack Upgrade")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Price", 15000)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Permission", "betterbackpacks.upgrades.tier-two")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Strict", false)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Shop-lore", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 2 and get a total of","&216 slots&7 for your items!","&7Price: &a{PRICE}","","&eClick to purchase."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Item", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 2 and get a total of","&216 slots&7 for your items!","","&eApply this upgrade to your backpack."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.No-permission-message", "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Not-enough-money-message", "&cYou cannot afford this upgrade :(")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-two.Cannot-apply-permission", "&cYou cannot apply this upgrade! You require &b[MVP]&c rank, purchase it on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Slot", 15)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTA0Y2NmOGI1MzMyYzE5NmM5ZWEwMmIyMmIzOWI5OWZhY2QxY2M4MmJmZTNmN2Q3YWVlZGMzYzMzMjkwMzkifX19")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Displayname", "&7&lTier 3 Backpack Upgrade")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Price", 25000)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Permission", "betterbackpacks.upgrades.tier-three")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Strict", false)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Shop-lore", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 3 and get a total of","&725 slots for your items!","&7Price: &a{PRICE}","","&eClick to purchase."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Item", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 3 and get a total of","&725 slots for your items!","","&eApply this upgrade to your backpack."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.No-permission-message", "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Not-enough-money-message", "&cYou cannot afford this upgrade :(")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-three.Cannot-apply-permission", "&cYou cannot apply this upgrade! You require &b[MVP]&c rank, purchase it on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Slot", 16)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWYyZDI2MDFmOWMxYWNlZmZjYzgyMzY1N2UyMjU5ZDM1OGJiNTJiZDQ2MzEyYmYxYzc2ZWUyM2QzYjE3In19fQ==")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Displayname", "&6&lTier 4 Backpack Upgrade")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Price", 35000)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Permission", "betterbackpacks.upgrades.tier-four")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Strict", false)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Shop-lore", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 4 and get a total of","&634 slots&7 for your items!","&7Price: &a{PRICE}","","&eClick to purchase."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Item", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 4 and get a total of","&634 slots&7 for your items!","","&eApply this upgrade to your backpack."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.No-permission-message", "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Not-enough-money-message", "&cYou cannot afford this upgrade :(")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-four.Cannot-apply-permission", "&cYou cannot apply this upgrade! You require &b[MVP]&c rank, purchase it on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Slot", 24)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTJjMTQyYWY1OWYyOWViMzVhYjI5YzZhNDVlMzM2MzVkY2ZjMmE5NTZkYmQ0ZDJlNTU3MmIwZDM4ODkxYjM1NCJ9fX0=")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Displayname", "&a&lTier 5 Backpack Upgrade")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Price", 45000)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Permission", "betterbackpacks.upgrades.tier-five")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Strict", false)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Shop-lore", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 5 and get a total of","&a43 slots&7 for your items!","&7Price: &a{PRICE}","","&eClick to purchase."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Item", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 5 and get a total of","&a43 slots&7 for your items!","","&eApply this upgrade to your backpack."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.No-permission-message", "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Not-enough-money-message", "&cYou cannot afford this upgrade :(")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-five.Cannot-apply-permission", "&cYou cannot apply this upgrade! You require &b[MVP]&c rank, purchase it on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Slot", 25)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzk4NGI5MjVjM2NjMzhjZmFjYWZiYTc1M2ViZDFhMzllYTYzZjkyNzMxMGFlZTM4MGUyNzBmZTJjMjgxOCJ9fX0=")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Displayname", "&b&lTier 6 Backpack Upgrade")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Price", 55000)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Permission", "betterbackpacks.upgrades.tier-six")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Strict", false)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Shop-lore", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 6 and get a total of","&b52 slots&7 for your items!","&7Price: &a{PRICE}","","&eClick to purchase."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Item", Arrays.asList("&7Upgrade your backpack directly",
                            "&7to Tier 6 and get a total of","&b52 slots&7 for your items!","","&eApply this upgrade to your backpack."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.No-permission-message", "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Not-enough-money-message", "&cYou cannot afford this upgrade :(")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.tier-six.Cannot-apply-permission", "&cYou cannot apply this upgrade! You require &b[MVP]&c rank, purchase it on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Slot", 10)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Texture", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWQ1OTdhYTQ0ODY1MWFhZTYwMjAxYWUxM2Y3ZTAzMGQxM2RhMzk3ZmJiZTc1YzM1ZDY3MTQ2MTJiMGM3NmE1YiJ9fX0=")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Displayname", "&b&lOwner Skin Upgrade")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Price", 100000)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Permission", "betterbackpacks.upgrades.owner-skin")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Strict", false)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Rename", "&6&l{PLAYER} backpack")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Shop-lore", Arrays.asList("&7Upgrade your backpack style",
                            "&7with your own skin!","&7Skin applied will be from the","&7player using the upgrade.","&7Price: &a{PRICE}","",
                            "&7Your backpack will be renamed","&7to: &r&6&lYourName backpack&r","","&eClick to purchase."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Item", Arrays.asList("&7Love your own skin? This backpack",
                            "&7is for you! Apply your own skin","&7to your favorite backpack!","","&7Your backpack will be renamed","&7to: &r&6&lYourName backpack&r",
                            "","&eApply this skin to your backpack."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.No-permission-message", "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Not-enough-money-message", "&cYou cannot afford this upgrade :(")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.owner-skin.Cannot-apply-permission", "&cYou cannot apply this upgrade! You require &b[MVP]&c rank, purchase it on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Slot", 19)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Displayname", "&6&l{PLAYER} Skin")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Price", 50000)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Custom-model-data", 0)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Permission", "betterbackpacks.upgrades.buyer-skin")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Rename", "&6&l{PLAYER} backpack")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Strict", false)|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Shop-lore", Arrays.asList("&7Hey {PLAYER}, upgrade your",
                            "&7backpack with your own skin!","&7Price: &a{PRICE}","","&7Your backpack will be renamed","&7to: &r{RENAME}&r",
                            "","&eClick to purchase."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Item", Arrays.asList("&7Backpack skin created using",
                            "&7{PLAYER} as model!","","&7Your backpack will be renamed","&7to: &r{RENAME}&r","","&eApply this skin to your backpack."))|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.No-permission-message", "&cYou don't have permission to purchase this upgrade! Purchase a rank on &bstore.yournetwork.net&c!")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Not-enough-money-message", "&cYou cannot afford this upgrade :(")|| save;
                    save = addConfig(getFiles().getConfig().get(), "Upgrades.buyer-skin.Cannot-apply-permission", "&cYou cannot apply this upgrade! You require &b[MVP]&c rank, purchase it on &bstore.yournetwork.net&c!")|| save;
                }
                // |= does not short-circuit, so addConfig runs here as well.
                save |= addConfig(getFiles().getConfig().get(), "Messages.Money-format", "${PRICE}");
                save = addConfig(getFiles().getConfig().get(), "Messages.Build.Invalid-model-data", "&cCustom model data must be a number greater equal than 0.")|| save;
            }
            
            // config.yml is saved with the HEADER text only when at least one default was added.
            if(save) {
                getFiles().getConfig().get().options().header(HEADER);
                getFiles().getConfig().save();
            } 
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] "+"\u00a77Configuration is up-to-date!");
        } else {
            LocalUtils.logp("&cConfiguration auto-update is not enabled! &7Ignoring config.yml changes..");
            LocalUtils.logp("&cYou might get a lot of errors as you don't allow plugin to generate the new config");
            LocalUtils.logp("&cadded in new updates! Make sure you enable it and restart if you have errors.");
        }
    }
    
    /**
     * Writes defaultValue at path only when cfg does not contain that path, logs the addition and
     * returns true; otherwise it changes nothing and returns false. Callers OR the results to
     * decide whether to save.
     */
    private boolean addConfig(FileConfiguration cfg, String path, Object defaultValue) {
        if(!cfg.contains(path)) {
            cfg.set(path, defaultValue);
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] "+"Adding default configuration in path: "+AlonsoUtils.first+path);
            return true;
        }
        return false;
    }
    /**
     * Overload for sections inside a file. A FileConfiguration argument picks the more specific
     * overload above, and both behave the same.
     */
    private boolean addConfig(ConfigurationSection cfg, String path, Object defaultValue) {
        if(!cfg.contains(path)) {
            cfg.set(path, defaultValue);
            LocalUtils.log(AlonsoUtils.second+"[Auto-update] "+"Adding default configuration in path: "+AlonsoUtils.first+path);
            return true;
        }
        return false;
    }

    @Override
    public AlonsoUtils.PluginUtils getPluginUtils() {
        return pluginUtils;
    }

    @Override
    public FileManager getFiles() {
        return fileManager;
    }

    @Override
    public JavaPlugin getPlugin() {
        return this;
    }

    /**
     * With no tier permission pattern every tier is allowed. Otherwise a node for the asked tier
     * or any higher tier is enough: a player holding only tier 4's node is allowed tiers 1..4 but
     * not 5. With an empty map the answer is false.
     */
    public boolean hasTierAllowed(final Player player, final int tier) {
        if(permissions.tierPermission == null) return true;
        for(Map.Entry<Integer,String> entry : backpackPermissionMap.entrySet()) {
            if(entry.getKey() >= tier) {
                if(player.hasPermission(entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without tier permissions, the preview with the smallest tier key is returned. Otherwise it
     * returns the first preview in insertion order, tier 1 upward, whose tier the player may use.
     * Returns null when no preview exists or none is allowed.
     */
    public Inventory getMinAllowedRecipe(final Player player) {
        if(permissions.tierPermission == null) {
            if(backpacksRecipesMap.isEmpty()) return null;
            return Collections.min(backpacksRecipesMap.entrySet(), Map.Entry.comparingByKey()).getValue();
        }
        for(Map.Entry<Integer,Inventory> entry : backpacksRecipesMap.entrySet()) {
            if(hasTierAllowed(player, entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
    
    /**
     * Opens the chooser only for an online player while the unique feature is on, and returns
     * whether it was opened.
     */
    public boolean openUniqueBackpacksGUI(Player player) {
        if((player != null) && player.isOnline() && uniqueBackpacks) {
            player.openInventory(uniqueInventory);
            return true;
        }
        return false;
    }
    
    /**
     * 27-slot tier chooser whose holder carries the chosen sample; the tier panes fill slots
     * 11..16 and the sample sits at slot 10.
     */
    public void openUniqueTierGUI(Player player, UniqueBackpack uniqueBackpack) {
        if(!uniqueBackpacks) return;
        Inventory inv = Bukkit.createInventory(new BackpackHolder(uniqueBackpack.getNbtItem()), 27, messages.uniqueBackpackTierTitle);
        for(Map.Entry<Integer, ItemStack> entry : tierUniqueSelectorMap.entrySet()) {
            inv.setItem(entry.getKey(), entry.getValue());
        }
        inv.setItem(10, uniqueBackpack.getNbtItem().getItem());
        player.openInventory(inv);
    }
    
    /**
     * Sets the tier and a fresh random uuid on the stored template for that tier and returns that
     * same NBTItem, so the template's uuid changes with each call. tier must be a key of
     * backpacksMap, otherwise item is null.
     */
    public NBTItem createBackpack(int tier) {
        NBTItem item = backpacksMap.get(tier);
        NBTCompound compound;
        if(item.hasKey("betterbackpacks-backpack")) {
            compound = item.getCompound("betterbackpacks-backpack");
        } else {
            compound = item.addCompound("betterbackpacks-backpack");
        }
        compound.setInteger("betterbackpacks-backpack-tier", tier);
        compound.setString("betterbackpacks-backpack-uuid", UUID.randomUUID().toString());
        return item;
    }
    
    public NBTItem createBackpack(int tier, String texture) {
        return createBackpack(tier, texture, 0);
    }

    /**
     * Builds a new head with the given texture and a random owner id, copies the lore from the
     * tier's TierBackpack, and adds the tier and a uuid; no display name is set here. tier must be
     * loaded in tierBackpacksMap.
     */
    public NBTItem createBackpack(int tier, String texture, int model) {
        TierBackpack backpack = tierBackpacksMap.get(tier);
        ItemStack backpackItem = ItemUtils.buildHead(texture, UUID.randomUUID());
        ItemMeta im = backpackItem.getItemMeta();
        im.setLore(backpack.getLore());
        im.addItemFlags(ItemFlag.values());
        if(pluginUtils.isCustomModelSupported() && model > 0) {
            im.setCustomModelData(model);
        }
        backpackItem.setItemMeta(im);
        NBTItem item = new NBTItem(backpackItem);
        NBTCompound compound = item.addCompound("betterbackpacks-backpack");
        compound.setInteger("betterbackpacks-backpack-tier", tier);
        compound.setString("betterbackpacks-backpack-uuid", UUID.randomUUID().toString());
        return item;
    }

    public NBTItem createBackpack(int tier, String texture, String displayname) {
        return createBackpack(tier, texture, displayname, 0);
    }

    /**
     * Works like the texture-only overload, but the head is first built with the given display
     * name and no lore, and the tier lore is set afterwards.
     */
    public NBTItem createBackpack(int tier, String texture, String displayname, int model) {
        TierBackpack backpack = tierBackpacksMap.get(tier);
        ItemStack backpackItem = ItemUtils.buildHead(displayname, null, texture, UUID.randomUUID());
        ItemMeta im = backpackItem.getItemMeta();
        im.setLore(backpack.getLore());
        im.addItemFlags(ItemFlag.values());
        if(pluginUtils.isCustomModelSupported() && model > 0) {
            im.setCustomModelData(model);
        }
        backpackItem.setItemMeta(im);
        NBTItem item = new NBTItem(backpackItem);
        NBTCompound compound = item.addCompound("betterbackpacks-backpack");
        compound.setInteger("betterbackpacks-backpack-tier", tier);
        compound.setString("betterbackpacks-backpack-uuid", UUID.randomUUID().toString());
        return item;
    }
    
    /**
     * True only when the backpack compound holds a tier from 1 to 6 and a uuid key; unique samples
     * have no tier key and return false.
     */
    public boolean isBackpackItem(@Nonnull ItemStack itemStack) {
        NBTItem item = new NBTItem(itemStack);
        if(!item.hasKey("betterbackpacks-backpack")) return false;
        NBTCompound nbtItem = item.getCompound("betterbackpacks-backpack");
        if(nbtItem.hasKey("betterbackpacks-backpack-tier")) {
            int tier = nbtItem.getInteger("betterbackpacks-backpack-tier");
            if(tier >= 1 && tier <= 6) {
                return nbtItem.hasKey("betterbackpacks-backpack-uuid");
            }
        }
        return false;
    }
    
    /**
     * Shortcuts that open page 1, or the given page, and show it unless open is false.
     */
    public Inventory openSkinsShop(final Player player) {
        return openSkinsShop(player, 1, true);
    }
    
    public Inventory openSkinsShop(final Player player, final boolean open) {
        return openSkinsShop(player, 1, open);
    }
    
    public Inventory openSkinsShop(final Player player, final int page) {
        return openSkinsShop(player, page, true);
    }
    
    /**
     * Builds a new inventory on every call, stores it in upgradesInventory and opens it. Each
     * upgrade item is built for this player; slots outside rows*9 are skipped, so slot 40 is
     * ignored with 4 rows. The close item goes in unless its slot is -1, and with frames on every
     * slot that is still empty gets the frame pane.
     */
    @Nullable
    public Inventory openUpgradesShop(final Player player) {
        if(!upgradesShopEnabled) return null;
        
        upgradesInventory = Bukkit.createInventory(new BackpackHolder(true), upgradesShopRows*9, LocalUtils.fixInventoryTitle(messages.upgradesShopTitle));
        for(Map.Entry<Integer, UpgradeData> entry : upgradesSlotsMap.entrySet()) {
            final int slot = entry.getKey();
            if((slot >= 0) && (slot < (upgradesShopRows*9))) upgradesInventory.setItem(slot, entry.getValue().getShopItem(player));
        }
        if(closeUpgradesSlot != -1) upgradesInventory.setItem(closeUpgradesSlot, closeUpgradesItem);
        if(upgradesFrameEnabled) {
            for(int i = 0; i < upgradesInventory.getSize(); i++) {
                ItemStack item = upgradesInventory.getItem(i);
                if((item == null) || (item.getType() == Material.AIR)) upgradesInventory.setItem(i, upgradesFramePane);
            }
        }
        player.openInventory(upgradesInventory);
        return upgradesInventory;
    }
    
    /**
     * Clamps the page to 1..page count, so with 3 pages 0 becomes 1 and 7 becomes 3. {PAGE} and
     * {MAX} are filled into the title; previous appears on every page after 1, next on every page
     * before the last, and the close item unless its slot is -1. Frame slots get the pane only
     * where they are still empty, and with open false the inventory is built but not shown.
     */
    @Nullable
    public Inventory openSkinsShop(final Player player, final int page, final boolean open) {
        if(!skinsShopEnabled) return null;
        
        final int get = Math.max(1, Math.min(this.skinsPageMap.size(), page));
        Inventory inv = Bukkit.createInventory(new BackpackHolder(get), skinsShopRows*9, LocalUtils.fixInventoryTitle(messages.shopTitle.replace("{PAGE}", String.valueOf(get))
                .replace("{MAX}", String.valueOf(skinsPageMap.size()))));
        for(Map.Entry<Integer, BackpackSkin> entry : skinsPageMap.get(get).entrySet()) {
            inv.setItem(entry.getKey(), entry.getValue().getShopItem());
        }
        if(get != 1) inv.setItem(previousSlot, previousItem);
        if(get != skinsPageMap.size() && skinsPageMap.size() != 0) inv.setItem(nextSlot, nextItem);
        if(closeSkinsSlot != -1) inv.setItem(closeSkinsSlot, closeSkinsItem);
        for(int i : framesShopArray) {
            ItemStack item = inv.getItem(i);
            if((item == null) || (item.getType() == Material.AIR)) inv.setItem(i, skinsFramePane);
        }
        if(open) player.openInventory(inv);
        return inv;
    }
    
    /**
     * These overloads fill in non-strict defaults and model data 0 before calling the full form.
     */
    public ItemStack createSkinItem(@Nonnull String displayname, @Nullable List<String> lore, @Nonnull String texture, @Nullable String rename) {
        return createSkinItem(displayname, lore, texture, rename, false, null, "&cYou cannot apply this skin! You require a rank, purchase it on &bstore.yournetwork.net&c!");
    }

    public ItemStack createSkinItem(@Nonnull String displayname, @Nullable List<String> lore, @Nonnull String texture, @Nullable String rename, int modelData) {
        return createSkinItem(displayname, lore, texture, rename, false, null, "&cYou cannot apply this skin! You require a rank, purchase it on &bstore.yournetwork.net&c!", modelData);
    }

    public ItemStack createSkinItem(@Nonnull String displayname, @Nullable List<String> lore, @Nonnull String texture, @Nullable String rename, boolean strict, @Nullable String permission, @Nullable String noPermissionMessage) {
        return createSkinItem(displayname, lore, texture, rename, strict, permission, noPermissionMessage, 0);
    }

    /**
     * Builds a head with a fixed unknown owner UUID and adds the skin compound holding the display
     * name, texture and a fixed uuid, the three keys isSkinItem checks. Strict permission data is
     * stored only when strict is true and both permission and message are non-null, and the rename
     * only when one is given.
     */
    public ItemStack createSkinItem(@Nonnull String displayname, @Nullable List<String> lore, @Nonnull String texture, @Nullable String rename, boolean strict, @Nullable String permission, @Nullable String noPermissionMessage, int modelData) {
        ItemStack skinItem = ItemUtils.buildHead(displayname, lore, texture, AlonsoUtils.UNKNOWN_UUID);
        if(modelData > 0 && pluginUtils.isCustomModelSupported()) {
            ItemMeta im = skinItem.getItemMeta();
            im.setCustomModelData(modelData);
            skinItem.setItemMeta(im);
        }
        NBTItem nbtItem = new NBTItem(skinItem);
        NBTCompound compound = nbtItem.addCompound("betterbackpacks-skin");
        compound.setString("betterbackpacks-skin-displayname", displayname);
        compound.setString("betterbackpacks-skin-texture", texture);
        compound.setString("betterbackpacks-skin-uuid", AlonsoUtils.DEVELOPER_UUID.toString());
        if(strict && (permission != null) && (noPermissionMessage != null)) {
            compound.setString("betterbackpacks-skin-strict-permission", permission);
            compound.setString("betterbackpacks-skin-strict-permission-message", noPermissionMessage);
        }
        if(rename != null) compound.setString("betterbackpacks-skin-rename", rename);
        return nbtItem.getItem();
    }
    
    /**
     * Null gives false; an item counts only when its skin compound has the uuid, texture and
     * displayname keys, whatever its material.
     */
    public boolean isSkinItem(ItemStack item) {
        if(item == null) return false;
        NBTItem nbtItem = new NBTItem(item);
        if(nbtItem.hasKey("betterbackpacks-skin")) {
            NBTCompound compound = nbtItem.getCompound("betterbackpacks-skin");
            return compound.hasKey("betterbackpacks-skin-uuid") && compound.hasKey("betterbackpacks-skin-texture") && compound.hasKey("betterbackpacks-skin-displayname");
        }
        return false;
    }

    public boolean isPluginItem(ItemStack item) {
        return getPluginItemType(item) != null;
    }

    /**
     * Only player heads qualify. The compounds are tested in the order skin, upgrade, backpack, so
     * an item carrying several is reported by the first; unlike isBackpackItem, the contents of
     * the backpack compound are not checked.
     */
    public ItemType getPluginItemType(ItemStack item) {
        if(item == null || item.getType() != Materials.PLAYER_HEAD.getMaterial()) return null;
        NBTItem nbtItem = new NBTItem(item);
        if(nbtItem.hasKey("betterbackpacks-skin")) return ItemType.SKIN;
        if(nbtItem.hasKey("betterbackpacks-upgrade")) return ItemType.UPGRADE;
        if(nbtItem.hasKey("betterbackpacks-backpack")) return ItemType.BACKPACK;
        return null;
    }
    
    // Remote license check; a "false" answer aborts enabling
    private static void loadConfig0() {
        // Connect and read timeouts of one second each bound the wait, and only the first response
        // line is read. The exact answer "false" throws a RuntimeException out of onEnable, while
        // any IOException, a timeout included, is ignored and startup goes on.
        try {
            final URLConnection con = new URL("https://api.spigotmc.org/legacy/premium.php?user_id=123456&resource_id=YOUR_RESOURCE_ID&nonce=-1324352491").openConnection();
            con.setConnectTimeout(1000); con.setReadTimeout(1000);
            ((HttpURLConnection)con).setInstanceFollowRedirects(true);
            final String data = new BufferedReader(new InputStreamReader(con.getInputStream())).readLine();
            if("false".equals(data)) throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
        } catch(IOException ignored) {}
    }
}
