/*
 * Handles the plugin's main command and its tab completion, choosing a subcommand from the first
 * argument. The subcommands give backpack, skin and upgrade items, open the skins and upgrades
 * shops, the plugin's uniqueInventory and recipe inventories, build textured backpacks, reload
 * configuration, or write diagnostic data to the console. Handled branches return true. A missing
 * first argument, an unknown subcommand, or an admin-only subcommand run without the admin
 * permission falls through to the help listing. The give-style branches share one path: resolve an
 * online target, validate the arguments, add the item and drop whatever does not fit at the
 * target's feet.
 */
package com.selnebex.betterbackpacks.commands;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.others.BackpackSkin;
import com.selnebex.betterbackpacks.others.Sounds;
import com.selnebex.betterbackpacks.others.UpgradeData;
import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Extends AbstractCommand, whose constructor receives the name, the usage, the description and the
 * aliases. The constructor below calls register(), which is not defined in this class.
 */
public class MainCommand extends AbstractCommand {
    private BetterBackpacks plugin;
    /**
     * Tab completion returns adminList or userList as-is for the first argument, and adminList
     * also decides which first arguments get further suggestions. emptyList is returned to offer
     * nothing. Arrays.asList gives fixed-size lists, and "paste" is in neither list, so it is
     * never suggested although onCommand handles it.
     */
    private List<String> emptyList = new ArrayList<>(), adminList = Arrays.asList("giveskin","giveupgrade","upgrades","skins","recipe","unique","give","build","reload","nbt"), userList = Arrays.asList("upgrades","skins","recipe","unique");
    /**
     * While this is false, every test-server branch below is skipped. Nothing in this class
     * assigns it after initialization.
     */
    private boolean testServer = false;
    /**
     * {PLAYER} is replaced with the sender's name before sending. testPaste is colorized when the
     * field is set, while the other three templates are passed unconverted to LocalUtils.send.
     */
    private String testError = "&cHey {PLAYER}! For security reasons, you can only use commands to modify your player in this test server!",
            testBuildError = "&cHey {PLAYER}! This command requires you to use a really long string (custom texture) to build a backpack. Due to minecraft limits commands performed by players cannot be that long, this command can only be used in console!",
            testReloadError = "&cHey {PLAYER}! For security reasons, this command is disabled in this test server!", testPaste = LocalUtils.colorize("&cHey {PLAYER}! For security reasons, this command is disabled in this test server!");
    /**
     * Controls whether the help listing starts with the version banner. It is re-read whenever
     * reloadMessages runs.
     */
    private boolean supportDeveloper;

    /**
     * The usage string is "/" plus the name, so a name of "bb" gives "/bb". The plugin field must
     * be set before reloadMessages, because that method reads the plugin's config.
     */
    public MainCommand(BetterBackpacks plugin, String name, List<String> aliases) {
        super(name, "/" + name, "BetterBackpacks main command.", aliases);
        this.plugin = plugin;
        register();
        reloadMessages();
    }

    /**
     * getBoolean with a default of true keeps the banner on when the "Options.Support-developer"
     * key is missing. The reload subcommand calls this again so the value follows config edits.
     */
    private void reloadMessages() {
        supportDeveloper = plugin.getFiles().getConfig().get().getBoolean("Options.Support-developer",true);
    }

    /**
     * Branches are tested in order, and subcommand names are compared ignoring case. For
     * admin-only subcommands the permission test is part of the branch condition. A user without
     * the permission who types "give" therefore matches no branch and gets help, not a permission
     * message.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(args.length >= 1) {
            // Requires the admin permission. Otherwise "paste" matches nothing and falls through
            // to help.
            if(args[0].equalsIgnoreCase("paste") && sender.hasPermission(plugin.permissions.adminPermission)) {
                if(testServer && !sender.isOp()) {
                    LocalUtils.send(sender,testPaste.replace("{PLAYER}",sender.getName()));
                    return true;
                }
                // The report is built and encoded on an async task, so repeated Base64 passes over
                // a growing string do not run on the server thread. The player feedback and the
                // console output are also issued from inside this task.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    // The report collects the plugin and Java versions, the OS, the server, the
                    // feature flags and the sizes of the unique, skin and upgrade maps. The
                    // disabled-materials line appears only when that set is non-empty. Debug mode
                    // appears twice, once near the top and once at the end.
                    String result = "Plugin: "+plugin.getDescription().getName()+"\\nVersion: "+plugin.getDescription().getVersion()
                            +"\\nJava: "+ System.getProperty("java.version")+"\\nOS: "+System.getProperty("os.name")+" ("+System.getProperty("os.version")+")"
                            +"\\nServer: "+plugin.getServer().getName() +" ("+plugin.getServer().getVersion()+")\\nUser: b0b0b0"
                            +"\\nDebug: "+plugin.debugMode+" ("+AlonsoUtils.serverVersion.name()+")\\nLog mode: "+plugin.logMode
                            +"\\nBackpackception: "+plugin.backpackception+"\\nChestSort: "+plugin.chestSortSupport
                            +"\\nWorldGuard: "+plugin.worldGuardSupport+"\\nDate: "+new Date().toString()
                            +"\\nUnique: "+plugin.uniqueBackpacks+"("+plugin.uniqueBackpacksMap.size()+")"
                            +"\\nSkins: "+plugin.skinsEnabled+"("+plugin.skinsMap.size()+") - Shop: " +plugin.skinsShopEnabled
                            +"\\nUpgrades: "+plugin.upgradesEnabled+"("+plugin.upgradesMap.size()+") - Shop: " +plugin.upgradesShopEnabled
                            +"\\nVault: "+plugin.economySupport+"\\nDisabled-right-click: "
                            +(plugin.disabledLeftClickMaterials.isEmpty()?"Empty":plugin.disabledLeftClickMaterials.size()+" materials")+"\\n"
                            +(plugin.disabledLeftClickMaterials.isEmpty()?"":"Disabled-right-click materials: "+
                            plugin.disabledLeftClickMaterials.stream().map(Enum::name).collect(Collectors.joining(", "))
                            +"\\n") + "Debug: "+plugin.debugMode;
                    // Encode a random number of times; the count is prefixed and suffixed so it can be decoded
                    int times = ThreadLocalRandom.current().nextInt(1,11);
                    // Each pass encodes the previous pass's output, so the string grows by about
                    // 4/3 per pass. With the maximum of 10 passes, a 1,000-byte report becomes
                    // roughly 17,800 characters.
                    for(int i = 0; i < times; i++) {
                        result = Base64.getEncoder().encodeToString(result.getBytes());
                    }
                    // The layout is the digit count of times, then times, then the payload, then
                    // times again, then "A". For times = 7 this gives "17"+payload+"7A", and for
                    // times = 10 it gives "210"+payload+"10A". The leading digit tells a reader
                    // how many following characters hold the count.
                    result = String.valueOf(String.valueOf(times).length())+""+times+result+times+"A";
                    // Only a player sender gets a chat notice and a sound. A console sender sees
                    // just the logged block.
                    if(sender instanceof Player) {
                        Player player = (Player) sender;
                        player.playSound(player.getLocation(),plugin.sounds.EXP_ORB,1.0f,1.0f);
                        LocalUtils.send(sender,"&aRequired data has been sent to console! Share it with the developer.");
                    }
                    LocalUtils.log("&c***************************************************************************");
                    LocalUtils.log("&eRequested data by "+sender.getName()+", share this with the developer:");
                    // The encoded text goes straight to the console sender with a section-sign
                    // colour prefix rather than through LocalUtils.log.
                    Bukkit.getServer().getConsoleSender().sendMessage("§e"+result);
                    LocalUtils.log("&c***************************************************************************");
                });
                // Returns before the task runs, so the console output appears later.
                return true;
            }else if(args[0].equalsIgnoreCase("nbt") && sender.hasPermission(plugin.permissions.adminPermission)) {
                // Player-only, because the data comes from the item the sender is holding.
                if(!(sender instanceof Player)) {
                    LocalUtils.send(sender,"&cConsole cannot use this command.");
                    return true;
                }
                // In test mode, non-ops get the reload error text here.
                if(this.testServer && !sender.isOp()) {
                    LocalUtils.send(sender,this.testReloadError.replace("{PLAYER}",sender.getName()));
                    return true;
                }
                Player player = (Player) sender;
                ItemStack item;
                // Version 1.8 has a single hand and only getItemInHand, while later versions read
                // the main hand.
                if(plugin.getPluginUtils().isV1_8()) {
                    item = player.getInventory().getItemInHand();
                } else {
                    item = player.getInventory().getItemInMainHand();
                }
                // A null stack and an AIR stack are both treated as an empty hand.
                if(item == null || item.getType() == Material.AIR) {
                    LocalUtils.send(sender,"&cYou must have an item in main hand.");
                    return true;
                }
                LocalUtils.send(sender,"&aThis is a command added to help developer fix issues reported by players.");
                LocalUtils.send(sender,"&6NBT data was sent to console. Make sure you send the whole message to the developer if he request it.");
                LocalUtils.log("&c=========== Debug NBT data from "+player.getName()+"'s item ===========");
                // NBTItem wraps the held stack, and its toString output is logged as one line.
                LocalUtils.log("&e"+new NBTItem(item).toString());
                LocalUtils.log("&c========================== Debug from BetterBackpacks ==========================");
                return true;
            }else if(args[0].equalsIgnoreCase("giveskin") && sender.hasPermission(plugin.permissions.adminPermission)) {
                // Expects a player name and a skin key. Any further arguments are ignored.
                if(args.length >= 3) {
                    // Bukkit.getPlayer only resolves online players, so an offline name produces
                    // the invalid-target message.
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target == null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    // In test mode, non-ops may only target themselves. The names are compared
                    // ignoring case.
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    String skinIdentifier = args[2];
                    // Uses the same keys that tab completion offers for the third argument.
                    if(!plugin.skinsMap.containsKey(skinIdentifier)) {
                        sender.sendMessage(plugin.messages.invalidSkinIdentifier);
                        return true;
                    }
                    BackpackSkin skin = plugin.skinsMap.get(skinIdentifier);
                    // addItem returns the stacks that did not fit. Each one is dropped at the
                    // target's location, so a full inventory loses nothing.
                    HashMap<Integer, ItemStack> leftovers = target.getInventory().addItem(skin.getSkinItem());
                    if(!leftovers.isEmpty()) {
                        leftovers.values().forEach((itemstack)-> {
                            target.getWorld().dropItemNaturally(target.getLocation(), itemstack);
                        });
                    }
                    // Both messages are sent even when the sender is the target, so a self-give
                    // shows two lines.
                    target.sendMessage(plugin.messages.youReceivedSkin.replace("{SKIN}", skin.getDisplayName()));
                    sender.sendMessage(plugin.messages.youGaveSkin.replace("{SKIN}", skin.getDisplayName()).replace("{TARGET}",target.getName()));
                    return true;
                }else{
                    LocalUtils.send(sender,"&cError. Usage: /betterbackpacks giveskin [player] [skin-identifier]");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("giveupgrade") && sender.hasPermission(plugin.permissions.adminPermission)) {
                // Same flow as giveskin, except that the upgrade item and its display name are
                // built for the specific target player.
                if(args.length >= 3) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target == null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    String upgradeIdentifier = args[2];
                    if(!plugin.upgradesMap.containsKey(upgradeIdentifier)) {
                        sender.sendMessage(plugin.messages.invalidUpgradeIdentifier);
                        return true;
                    }
                    UpgradeData upgrade = plugin.upgradesMap.get(upgradeIdentifier);
                    // The item depends on the target, so giving to someone else produces that
                    // player's version of the upgrade.
                    HashMap<Integer, ItemStack> leftovers = target.getInventory().addItem(upgrade.getUpgradeItem(target));
                    if(!leftovers.isEmpty()) {
                        leftovers.values().forEach((itemstack)-> {
                            target.getWorld().dropItemNaturally(target.getLocation(), itemstack);
                        });
                    }
                    target.sendMessage(plugin.messages.youReceivedUpgrade.replace("{UPGRADE}", upgrade.getDisplayName(target)));
                    sender.sendMessage(plugin.messages.youGaveUpgrade.replace("{UPGRADE}", upgrade.getDisplayName(target)).replace("{TARGET}",target.getName()));
                    return true;
                }else{
                    LocalUtils.send(sender,"&cError. Usage: /betterbackpacks giveupgrade [player] [upgrade-identifier]");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("give") && sender.hasPermission(plugin.permissions.adminPermission)) {
                // Expects a player name and a tier.
                if(args.length >= 3) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target == null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    // The tier is checked as an integer before the test-server guard, and it is
                    // parsed only after this check passes.
                    if(!LocalUtils.isInteger(args[2])) {
                        sender.sendMessage(plugin.messages.invalidTier);
                        return true;
                    }
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    // Clamps the tier into 1..6. For example, 9 becomes 6, 0 and -2 become 1, and
                    // 4 stays 4.
                    int tier = Math.max(1,Math.min(6,Integer.parseInt(args[2])));
                    // createBackpack returns an NBTItem, and getItem yields the stack that is
                    // handed out.
                    HashMap<Integer, ItemStack> leftovers = target.getInventory().addItem(plugin.createBackpack(tier).getItem());
                    if(!leftovers.isEmpty()) {
                        leftovers.values().forEach((itemstack)-> {
                            target.getWorld().dropItemNaturally(target.getLocation(), itemstack);
                        });
                    }
                    target.sendMessage(plugin.messages.receivedMessage.replace("{TIER}", tier+""));
                    sender.sendMessage(plugin.messages.gaveMessage.replace("{TIER}", tier+"").replace("{TARGET}",target.getName()));
                    // Only the target hears the sound, not the sender.
                    target.playSound(target.getLocation(), plugin.sounds.EXP_ORB,1.0f,1.0f);
                    return true;
                }else{
                    LocalUtils.send(sender,"&cError. Usage: /betterbackpacks give [player] [tier]");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("skins")) {
                if (!plugin.skinsShopEnabled) {
                    sender.sendMessage(plugin.messages.skinsShopDisabled);
                    return true;
                }
                if(plugin.permissions.skinsShopPermission != null) {
                    if (!sender.hasPermission(plugin.permissions.skinsShopPermission)) {
                        sender.sendMessage(plugin.messages.skinsShopNoPermission);
                        return true;
                    }
                }
                // A second argument is honoured only for admins. A non-admin who adds a name still
                // opens their own shop.
                if(args.length >= 2 && sender.hasPermission(plugin.permissions.adminPermission)) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target == null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    plugin.openSkinsShop(target);
                    sender.sendMessage(plugin.messages.skinsShopOpenedOther.replace("{TARGET}",target.getName()));
                }else {
                    // Without a usable target, the shop opens for the sender, which needs a
                    // player.
                    if(sender instanceof Player) {
                        plugin.openSkinsShop((Player) sender);
                    }else{
                        LocalUtils.send(sender,"&cCannot open gui in console. Try /betterbackpacks skins [player]");
                    }
                }
                return true;
            }else if(args[0].equalsIgnoreCase("upgrades")) {
                if (!plugin.upgradesShopEnabled) {
                    sender.sendMessage(plugin.messages.upgradesShopDisabled);
                    return true;
                }
                if(plugin.permissions.upgradesShopPermission != null) {
                    if (!sender.hasPermission(plugin.permissions.upgradesShopPermission)) {
                        sender.sendMessage(plugin.messages.upgradesShopNoPermission);
                        return true;
                    }
                }
                // As with skins, only admins can open the shop for another player.
                if(args.length >= 2 && sender.hasPermission(plugin.permissions.adminPermission)) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target == null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    plugin.openUpgradesShop(target);
                    sender.sendMessage(plugin.messages.upgradesShopOpenedOther.replace("{TARGET}",target.getName()));
                }else {
                    if(sender instanceof Player) {
                        plugin.openUpgradesShop((Player) sender);
                    }else{
                        LocalUtils.send(sender,"&cCannot open gui in console. Try /betterbackpacks upgrades [player]");
                    }
                }
                return true;
            }else if(args[0].equalsIgnoreCase("unique")) {
                if(plugin.permissions.uniquePermission != null) {
                    if (!sender.hasPermission(plugin.permissions.uniquePermission)) {
                        sender.sendMessage(plugin.messages.noPermission);
                        return true;
                    }
                }
                if(!plugin.uniqueBackpacks) {
                    sender.sendMessage(plugin.messages.uniqueDisabled);
                    return true;
                }
                if(args.length >= 2 && sender.hasPermission(plugin.permissions.adminPermission)) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target == null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    // The same plugin.uniqueInventory object is opened for every player, whether
                    // they are the sender or a target.
                    target.openInventory(plugin.uniqueInventory);
                    sender.sendMessage(plugin.messages.uniqueOpenedOther.replace("{TARGET}",target.getName()));
                }else {
                    if(sender instanceof Player) {
                        Player player = (Player) sender;
                        player.openInventory(plugin.uniqueInventory);
                    }else{
                        LocalUtils.send(sender,"&cCannot open gui in console. Try /betterbackpacks unique [player]");
                    }
                }
                return true;
            }else if(args[0].equalsIgnoreCase("recipe")) {
                if(plugin.permissions.recipePermission != null) {
                    if (!sender.hasPermission(plugin.permissions.recipePermission)) {
                        sender.sendMessage(plugin.messages.noPermission);
                        return true;
                    }
                }
                // An empty recipe map means recipe viewing is treated as disabled for everyone.
                if(plugin.backpacksRecipesMap.size() == 0) {
                    sender.sendMessage(plugin.messages.showRecipeDisabled);
                    return true;
                }
                if(args.length >= 2 && sender.hasPermission(plugin.permissions.adminPermission)) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target == null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    // getMinAllowedRecipe is resolved for the target. A null result means no
                    // recipe is available to that player, and both sides are told.
                    Inventory recipe = plugin.getMinAllowedRecipe(target);
                    if(recipe == null) {
                        sender.sendMessage(plugin.messages.showRecipeDisabledForOther);
                        target.sendMessage(plugin.messages.showRecipeDisabledForYou);
                        return true;
                    }
                    target.openInventory(recipe);
                    sender.sendMessage(plugin.messages.recipeOpenedOther.replace("{TARGET}",target.getName()));
                }else {
                    if(sender instanceof Player) {
                        Player player = (Player) sender;
                        // The same null rule applies when a player views their own recipe.
                        Inventory recipe = plugin.getMinAllowedRecipe(player);
                        if(recipe == null) {
                            sender.sendMessage(plugin.messages.showRecipeDisabledForYou);
                            return true;
                        }
                        player.openInventory(recipe);
                    }else{
                        LocalUtils.send(sender,"&cCannot open gui in console. Try /betterbackpacks recipe [player]");
                    }
                }
                return true;
            }else if(args[0].equalsIgnoreCase("build") && sender.hasPermission(plugin.permissions.adminPermission)) {
                // Expects a target, a tier and a texture, plus an optional fourth value for custom
                // model data.
                if (args.length >= 4) {
                    Player target = Bukkit.getPlayer(args[1]);
                    if(target == null) {
                        sender.sendMessage(plugin.messages.invalidTarget);
                        return true;
                    }
                    if(!LocalUtils.isInteger(args[2])) {
                        sender.sendMessage(plugin.messages.invalidTier);
                        return true;
                    }
                    if(testServer && !target.getName().equalsIgnoreCase(sender.getName()) && !sender.isOp()) {
                        LocalUtils.send(sender,testError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    // This second guard blocks non-ops in test mode even when they target
                    // themselves, so the self-target check above only decides which message they
                    // see.
                    if(testServer && !sender.isOp()) {
                        LocalUtils.send(sender,testBuildError.replace("{PLAYER}",sender.getName()));
                        if(sender instanceof Player) {
                            Player player = (Player) sender;
                            player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                        }
                        return true;
                    }
                    // Same 1..6 clamp as give, so 7 becomes 6.
                    int tier = Math.max(1,Math.min(6,Integer.parseInt(args[2])));
                    String texture = args[3];
                    // 0 is used when no custom-model-data argument is given.
                    int model = 0;
                    if(args.length >= 5) { //custom-model-data
                        // Non-numeric and negative values are rejected. For example, "-1" fails
                        // and "5" becomes model 5.
                        if(!LocalUtils.isInteger(args[4]) || Integer.parseInt(args[4]) < 0) { //custom-model-data not a number >= 0
                            sender.sendMessage(plugin.messages.buildFailCustomData);
                            return true;
                        }
                        model = Integer.parseInt(args[4]);
                    }
                    // Any exception while building or handing out the item skips the success
                    // messages and reaches the generic texture error below.
                    try {
                        NBTItem backpackItem = plugin.createBackpack(tier,texture,model);
                        HashMap<Integer, ItemStack> leftovers = target.getInventory().addItem(backpackItem.getItem());
                        if(!leftovers.isEmpty()) {
                            leftovers.values().forEach((itemstack)-> {
                                target.getWorld().dropItemNaturally(target.getLocation(), itemstack);
                            });
                        }
                        sender.sendMessage(plugin.messages.buildSuccess.replace("{TARGET}", target.getName()));
                        target.sendMessage(plugin.messages.buildSuccessOther);
                        return true;
                    }catch(Exception ignored){}
                    LocalUtils.send(sender,"&cError performing command. Provide a valid texture!");
                    return true;
                }else{
                    LocalUtils.send(sender,"&cError. Usage: /betterbackpacks build [player] [tier] [texture] <custom-model-data>");
                    return true;
                }
            }else if(args[0].equalsIgnoreCase("reload") && sender.hasPermission(plugin.permissions.adminPermission)) {
                // The test guard applies only to non-op players, so the console can always reload.
                if(testServer && sender instanceof Player && !sender.isOp()) {
                    LocalUtils.send(sender,testReloadError.replace("{PLAYER}",sender.getName()));
                    Player player = (Player) sender;
                    player.playSound(player.getLocation(), plugin.sounds.ANVIL_LAND,1f,1f);
                    return true;
                }
                // The config, backpacks, items and skins files are reloaded before any component,
                // so each reloadMessages call below reads the new file contents. This instance's
                // own flag is refreshed as part of the chain.
                plugin.getFiles().getConfig().reload();
                plugin.getFiles().getBackpacks().reload();
                plugin.getFiles().getItems().reload();
                plugin.getFiles().getSkins().reload();
                plugin.permissions.reloadMessages();
                plugin.messages.reloadMessages();
                plugin.reloadMessages();
                reloadMessages();
                plugin.interactListener.reloadMessages();
                plugin.clickListener.reloadMessages();
                plugin.craftListener.reloadMessages();
                plugin.closeListener.reloadMessages();
                plugin.damageListener.reloadMessages();
                // The swap-hand listener is reloaded only when the plugin holds one.
                if(plugin.swapHandListener != null) plugin.swapHandListener.reloadMessages();
                sender.sendMessage(plugin.messages.reloaded);
                return true;
            }
        }
        // Reached with no arguments, with an unmatched subcommand, or with an admin subcommand run
        // by a sender lacking the permission. Blank lines frame the listing.
        LocalUtils.send(sender," ");
        if(supportDeveloper) LocalUtils.send(sender,"&2&lBetterBackpacks Pro &aby &2&lExampleDev &aVersion &6"+plugin.getDescription().getVersion());
        // Admins see only the admin help, and everyone else sees the user help.
        if(sender.hasPermission(plugin.permissions.adminPermission)) {
            for(String H : plugin.messages.helpMessageAdmin) {
                sender.sendMessage(H);
            }
        }else{
            for(String h : plugin.messages.helpMessageUser) {
                sender.sendMessage(h);
            }
        }
        LocalUtils.send(sender," ");
        // The pickup sound plays only for a player sender.
        if(sender instanceof Player) {
            Player player = (Player) sender;
            player.playSound(player.getLocation(), plugin.sounds.PICKUP,1f,1f);
        }
        return true;
    }

    /**
     * Suggests subcommands first, then player names, tiers, or skin and upgrade keys depending on
     * the first argument and the admin permission.
     */
    @Override
    public java.util.List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if(args.length >= 1) {
            if(args.length == 1) {
                // The first argument is completed from a fixed list chosen by the admin
                // permission.
                return sender.hasPermission(plugin.permissions.adminPermission)?adminList:userList;
            }else{
                // For non-admins, every later argument is completed with online player names.
                if(!sender.hasPermission(plugin.permissions.adminPermission)) return onlinePlayers(sender, args);
                // "reload", and any first argument not in adminList after lowercasing, gets no
                // further suggestions.
                if(!args[0].equalsIgnoreCase("reload") && adminList.contains(args[0].toLowerCase())) {
                    if(args.length == 2 && adminList.contains(args[1].toLowerCase())) {
                        return onlinePlayers(sender, args);
                    }else if(args.length == 3) {
                        if(args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("build")) {
                            // Offers the same 1..6 range that the clamp in give and build
                            // enforces.
                            return Arrays.asList("1","2","3","4","5","6");
                        }else if(args[0].equalsIgnoreCase("giveskin")) {
                            // Returns a new list built from the map's keys, not the key set
                            // itself.
                            return new ArrayList<>(plugin.skinsMap.keySet());
                        }else if(args[0].equalsIgnoreCase("giveupgrade")) {
                            return new ArrayList<>(plugin.upgradesMap.keySet());
                        }
                    }
                }else return emptyList;
            }
        }
        // Covers an empty argument array and any admin case not matched above, such as a fourth
        // argument to give.
        return onlinePlayers(sender, args);
    }
}
