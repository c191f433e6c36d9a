/*
 * Upgrade definition whose items are personalised for the player viewing or buying them. It
 * implements UpgradeData. The constructor stores the price and model data clamped to zero or
 * above, treats a "none" permission as no permission, colour-codes the text and fills {PRICE} into
 * both lore lists. buildItems prepares two bare head items. For each request, getShopItem and
 * getUpgradeItem clone one of those heads and apply the name and lore with {PLAYER}, {RENAME} and
 * placeholders resolved for that player, then make the player the skull owner. The upgrade item
 * also gains an NBT compound recording the identifier, the rename, the buyer's name and UUID, and
 * the upgrade type id.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.enums.UpgradeType;
import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.ItemUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.List;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class BuyerSkinUpgrade implements UpgradeData {

    private String identifier,
    displayName,
    rename;
    private int price,
    customModelData;
    private String permission;
    private UpgradeType type;
    private final String noPermissionMessage,
    notEnoughMoneyMessage,
    cannotApplyPermission;
    private final boolean strict;
    private List<String> shopLore, upgradeLore;
    private ItemStack shopItem,
    upgradeItem;
    
    public BuyerSkinUpgrade(String identifier,int price,int customModelData,String permission,String displayName,String rename,UpgradeType type,List<String> shopLore,List<String> upgradeLore,boolean strict,String noPermissionMessage,String notEnoughMoneyMessage,String cannotApplyPermission) {
        this.identifier = identifier;
        this.price = Math.max(0, price);
        this.customModelData = Math.max(0, customModelData);
        this.permission = permission.equalsIgnoreCase("none") ? null : permission;
        this.displayName = LocalUtils.colorize(displayName);
        // Unlike the display name, the rename is stored uncoloured and unresolved. Placeholders
        // and {PLAYER} are filled per player in getRename and the lore builders.
        this.rename = rename;
        this.type = type;
        String priceFormat = BetterBackpacks.getInstance().messages.moneyFormat;
        // Only {PRICE} is filled here, using the same two-step format-then-number replacement as
        // in skin lore. {RENAME} and {PLAYER} depend on the player and are left for later.
        this.shopLore = shopLore.stream().map(s -> LocalUtils.colorize(s.replace("{PRICE}", priceFormat).replace("{PRICE}", String.valueOf(this.price)))).collect(Collectors.toList());
        this.upgradeLore = upgradeLore.stream().map(s -> LocalUtils.colorize(s.replace("{PRICE}", priceFormat).replace("{PRICE}", String.valueOf(this.price)))).collect(Collectors.toList());
        // Strict mode is forced off when there is no permission to enforce.
        this.strict = this.permission == null ? false : strict;
        this.noPermissionMessage = LocalUtils.colorize(noPermissionMessage);
        this.notEnoughMoneyMessage = LocalUtils.colorize(notEnoughMoneyMessage);
        this.cannotApplyPermission = LocalUtils.colorize(cannotApplyPermission);
        
        this.buildItems();
    }
    
    /**
     * The base heads carry no name or lore. Every per-player detail is applied to clones, so these
     * two items are never modified after this point.
     */
    private void buildItems() {
        this.shopItem = ItemUtils.getHeadBase();
        this.upgradeItem = ItemUtils.getHeadBase();
    }

    @Override
    public boolean hasPermission() {
        return this.permission != null;
    }

    @Override
    public boolean hasPermission(Player player) {
        return this.permission == null ? true : player.hasPermission(this.permission);
    }

    @Override
    public String getPermission() {
        return this.permission;
    }

    @Override
    public ItemStack getShopItem(Player player) {
        // Cloning keeps the shared base head unchanged between players.
        ItemStack item = this.shopItem.clone();
        ItemMeta im = item.getItemMeta();
        im.setDisplayName(getDisplayName(player));
        im.setLore(getShopLore(player));
        if(this.customModelData > 0) {
            im.setCustomModelData(this.customModelData);
        }
        // This cast requires the head from ItemUtils.getHeadBase to carry skull meta; any other
        // meta type would throw ClassCastException.
        LocalUtils.setSkullOwner(player, (SkullMeta) im);
        item.setItemMeta(im);
        
        return item;
    }

    @Override
    public ItemStack getUpgradeItem(Player player) {
        ItemStack item = this.upgradeItem.clone();
        ItemMeta im = item.getItemMeta();
        im.setDisplayName(getDisplayName(player));
        im.setLore(getUpgradeLore(player));
        if(this.customModelData > 0) {
            im.setCustomModelData(this.customModelData);
        }
        LocalUtils.setSkullOwner(player, (SkullMeta) im);
        item.setItemMeta(im);
        
        //Add NBT
        NBTItem nbtItem = new NBTItem(item);
        // Marks the item as an upgrade of this identifier and records who bought it, by both name
        // and UUID.
        NBTCompound nbtCompound = nbtItem.addCompound("betterbackpacks-upgrade");
        nbtCompound.setString("betterbackpacks-upgrade-uuid", AlonsoUtils.DEVELOPER_UUID.toString());
        nbtCompound.setString("betterbackpacks-upgrade-type-identifier", this.identifier);
        if(this.hasRename()) {
            // The rename stored here is already resolved for the buyer, so later readers get the
            // final text rather than the template.
            nbtCompound.setString("betterbackpacks-upgrade-rename", this.getRename(player));
        }
        nbtCompound.setString("betterbackpacks-upgrade-buyer-name", player.getName());
        nbtCompound.setString("betterbackpacks-upgrade-buyer-uuid", player.getUniqueId().toString());
        // The type is written as its numeric id, not its name.
        nbtCompound.setInteger("betterbackpacks-upgrade-type", this.type.getId());
        
        return nbtItem.getItem();
    }

    @Override
    public String getNoPermissionMessage() {
        return this.noPermissionMessage;
    }

    @Override
    public String getIdentifier() {
            return this.identifier;
    }

    /**
     * The texture is a fixed value, independent of the player and of the configuration.
     */
    public String getTexture() {
    	return "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0=";
    }

    @Override
    public String getNotEnoughMoneyMessage() {
        return this.notEnoughMoneyMessage;
    }

    @Override
    public String getCannotApplyPermission() {
        return this.cannotApplyPermission;
    }

    @Override
    public int getPrice() {
        return this.price;
    }

    @Override
    public String getDisplayName(Player player) {
        // {PLAYER} is replaced before placeholders are applied, so placeholder text may appear
        // around the inserted name.
        return LocalUtils.setPlaceholders(player, this.displayName.replace("{PLAYER}", player.getName()));
    }

    private List<String> getShopLore(Player player) {
        // With no rename configured, {RENAME} becomes a red reminder line instead of an empty
        // string.
        String rename = this.rename == null ? "§cRemove this line!" : this.rename;
    	// Placeholders are resolved only when PlaceholderAPI support is present. Otherwise only
    	// {RENAME} and {PLAYER} are replaced.
    	if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
            return this.shopLore.stream().map(s -> PlaceholderAPI.setPlaceholders(player, s.replace("{RENAME}", rename).replace("{PLAYER}", player.getName()))).collect(Collectors.toList());
        }
        return this.shopLore.stream().map(s -> s.replace("{RENAME}", rename).replace("{PLAYER}", player.getName())).collect(Collectors.toList());
    }

    private List<String> getUpgradeLore(Player player) {
        String rename = this.rename == null ? "§cRemove this line!" : this.rename;
    	if(AlonsoUtils.PluginUtils.hasPlaceholderApiSupport()) {
            return this.upgradeLore.stream().map(s -> PlaceholderAPI.setPlaceholders(player, s.replace("{RENAME}", rename).replace("{PLAYER}", player.getName()))).collect(Collectors.toList());
        }
        return this.upgradeLore.stream().map(s -> s.replace("{RENAME}", rename).replace("{PLAYER}", player.getName())).collect(Collectors.toList());
    }

    public boolean hasRename() {
        return this.rename != null;
    }

    @Override
    public String getRename(Player player) {
        // This fallback only shows up if a caller skips hasRename. getUpgradeItem checks it first.
        String rename = this.rename == null ? "§cRemove this line!" : this.rename;
        // The order here is the reverse of the lore builders: placeholders are resolved first, and
        // {PLAYER} is replaced afterwards.
        return LocalUtils.setPlaceholders(player, rename).replace("{PLAYER}", player.getName());
    }

    @Override
    public UpgradeType getType() {
        return this.type;
    }

    @Override
    public boolean isFree() {
        return this.price == 0;
    }
    
    @Override
    public boolean isStrict() {
    	return this.strict;
    }
}
