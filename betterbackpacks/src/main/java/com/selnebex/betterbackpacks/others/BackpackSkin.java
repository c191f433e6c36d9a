/*
 * Immutable backpack skin definition built from configuration values, producing two player-head
 * items at construction time. The constructor normalises the inputs: it maps "none" to null,
 * clamps numbers to zero or above, colour-codes the text and fills {PRICE} and {RENAME} into both
 * lore lists. It then calls buildItem, which creates the shop display head and the skin head. Only
 * the skin head is tagged with an NBT compound carrying the display name, texture, strict
 * permission data and rename. Getters expose these prepared items and the purchase messages.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.ItemUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import de.tr7zw.nbtapi.NBTCompound;
import de.tr7zw.nbtapi.NBTItem;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BackpackSkin {

    private final String identifier,
    texture,
    displayName,
    permission;
    private final boolean strict;
    private final int price,
    customModelData;
    private final String rename,
    originalRename;
    private final List<String> shopLore, itemLore;
    private final String noPermissionMessage,
    notEnoughMoneyMessage,
    cannotApplyPermission;
    private ItemStack shopItem,
    skinItem;
    
    public BackpackSkin(String identifier,String texture,String displayName,String permission,boolean strict,int price,int customModelData,String rename,List<String> shopLore,List<String> itemLore,String noPermissionMessage,String notEnoughMoneyMessage,String cannotApplyPermission) {
        this.identifier = identifier;
        this.texture = texture;
        this.displayName = LocalUtils.colorize(displayName);
        // A permission of "none", in any letter case, means no permission is required and is
        // stored as null. hasPermission relies on that null.
        this.permission = permission.equalsIgnoreCase("none") ? null : permission;
        // Strict mode needs a permission to enforce, so it is forced off when none is configured.
        this.strict = this.permission == null ? false : strict;
        this.price = Math.max(0, price);
        this.customModelData = Math.max(0, customModelData);
        // The rename is kept twice. The uncoloured text goes into NBT and getRename, and the
        // colour-coded copy fills {RENAME} in lore. "none" makes both null.
        this.originalRename = rename.equalsIgnoreCase("none") ? null : rename;
        this.rename = rename.equalsIgnoreCase("none") ? null : LocalUtils.colorize(rename);
        String priceFormat = BetterBackpacks.getInstance().messages.moneyFormat;
        // {PRICE} is first replaced with the configured money format, then any {PRICE} left inside
        // that format is replaced with the number. For example, a format of "{PRICE} coins" with
        // price 50 gives "50 coins". When there is no rename, {RENAME} becomes a visible reminder
        // to remove the line.
        this.shopLore = shopLore.stream().map(s -> LocalUtils.colorize(s.replace("{PRICE}", priceFormat).replace("{PRICE}", String.valueOf(this.price)).replace("{RENAME}", this.rename == null ? "&eRemove this line!" : this.rename))).collect(Collectors.toList());
        this.itemLore = itemLore.stream().map(s -> LocalUtils.colorize(s.replace("{PRICE}", priceFormat).replace("{PRICE}", String.valueOf(this.price)).replace("{RENAME}", this.rename == null ? "&eRemove this line!" : this.rename))).collect(Collectors.toList());
        this.noPermissionMessage = LocalUtils.colorize(noPermissionMessage);
        this.notEnoughMoneyMessage = LocalUtils.colorize(notEnoughMoneyMessage);
        this.cannotApplyPermission = cannotApplyPermission;
        
        // buildItem must run last, because it reads the lore, name, texture and model data
        // assigned above.
        this.buildItem();
    }
    
    private void buildItem() {
        this.shopItem = ItemUtils.buildHead(this.displayName, this.shopLore, this.texture, AlonsoUtils.UNKNOWN_UUID);
        // Custom model data was clamped to zero or above, so 0 means "not set" and leaves the meta
        // untouched.
        if(this.customModelData > 0) {
            ItemMeta im = this.shopItem.getItemMeta();
            im.setCustomModelData(this.customModelData);
            this.shopItem.setItemMeta(im);
        }
        
        this.skinItem = ItemUtils.buildHead(this.displayName, this.itemLore, this.texture, AlonsoUtils.UNKNOWN_UUID);
        if(this.customModelData > 0) {
            ItemMeta im = this.skinItem.getItemMeta();
            im.setCustomModelData(this.customModelData);
            this.skinItem.setItemMeta(im);
        }
        
        //Add NBT
        NBTItem nbtItem = new NBTItem(this.skinItem);
        // Only the skin item carries this compound. The shop item stays a plain display head.
        NBTCompound nbtCompound = nbtItem.addCompound("betterbackpacks-skin");
        nbtCompound.setString("betterbackpacks-skin-displayname", this.displayName);
        nbtCompound.setString("betterbackpacks-skin-texture", this.texture);
        nbtCompound.setString("betterbackpacks-skin-uuid", AlonsoUtils.DEVELOPER_UUID.toString());
        // The permission and its message are written only in strict mode. For non-strict skins
        // they are left out of the item entirely.
        if(strict) {
            nbtCompound.setString("betterbackpacks-skin-strict-permission", this.permission);
            nbtCompound.setString("betterbackpacks-skin-strict-permission-message", this.cannotApplyPermission);
        }
        if(this.originalRename != null) {
            nbtCompound.setString("betterbackpacks-skin-rename", this.originalRename);
        }
        // The field is reassigned from the wrapper so the stored skin item is the one carrying the
        // added compound.
        this.skinItem = nbtItem.getItem();
    }
    
    public String getIdentifier() {
        return this.identifier;
    }

    public boolean hasPermission() {
        return this.permission != null;
    }

    /**
     * A skin without a permission is open to everyone.
     */
    public boolean hasPermission(@Nonnull Player player) {
        return this.permission == null ? true : player.hasPermission(this.permission);
    }

    public String getPermission() {
        return this.permission;
    }
   
    public boolean hasRename() {
        return this.originalRename != null;
    }
   
    public String getRename() {
        return this.originalRename;
    }
    
    public ItemStack getShopItem() {
        return this.shopItem;
    }
    
    public ItemStack getSkinItem() {
        return this.skinItem;
    }
    
    public boolean isFree() {
        return this.price == 0;
    }
    
    public int getPrice() {
        return this.price;
    }
    
    public String getNoPermissionMessage() {
        return this.noPermissionMessage;
    }
    
    public String getNotEnoughMoneyMessage() {
        return this.notEnoughMoneyMessage;
    }
    
    public String getCannotApplyPermission() {
        return this.cannotApplyPermission;
    }
    
    public String getDisplayName() {
    	return this.displayName;
    }
    
    public boolean isStrict() {
    	return this.strict;
    }
}
