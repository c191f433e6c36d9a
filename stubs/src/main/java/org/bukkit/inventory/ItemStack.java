// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack): a type, an amount and a meta (CraftMetaItem, which
// also holds the item's custom NBT). getItemMeta returns a copy and setItemMeta stores a copy, as on a server.
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_17_R1.inventory.CraftMetaItem;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private CraftMetaItem meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    // The damage goes into the meta (Damageable), as on 1.13+ servers.
    @Deprecated
    public ItemStack(Material type, int amount, short damage) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
        if (damage != 0 && !type.isAir()) {
            meta = CraftMetaItem.forType(type, null);
            meta.setDamage(damage);
        }
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        meta = meta == null || type.isAir() ? null : CraftMetaItem.forType(type, meta);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    // A copy of the meta (a fresh one when the item has none); null for air.
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? CraftMetaItem.forType(type, null) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (type.isAir()) {
            return false;
        }
        meta = CraftMetaItem.forType(type, itemMeta);
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Collections.emptyMap() : meta.getEnchants();
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        if (meta == null) {
            meta = CraftMetaItem.forType(type, null);
        }
        meta.addEnchant(enchantment, level, true);
    }

    // Same type and the same meta (custom NBT included); the amount is not compared.
    public boolean isSimilar(ItemStack stack) {
        if (stack == this) {
            return true;
        }
        if (stack == null || stack.type != type) {
            return false;
        }
        CraftMetaItem mine = hasItemMeta() ? meta : null;
        CraftMetaItem theirs = stack.hasItemMeta() ? stack.meta : null;
        return mine == null ? theirs == null : mine.equals(theirs);
    }

    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        // A fixed data version in this stub, where Bukkit writes the running server's data
        // version.
        result.put("v", 2730);
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            result.put("meta", meta.clone());
        }
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Object amount = args.get("amount");
        Object damage = args.get("damage");
        // This stub ignores the "v" entry and reads the type name as a current Material, unlike
        // Bukkit, which uses the version to convert legacy material names.
        ItemStack result = new ItemStack(Material.valueOf(String.valueOf(args.get("type"))),
                amount instanceof Number ? ((Number) amount).intValue() : 1,
                damage instanceof Number ? ((Number) damage).shortValue() : 0);
        if (args.get("meta") instanceof ItemMeta) {
            result.setItemMeta((ItemMeta) args.get("meta"));
        }
        return result;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack && ((ItemStack) obj).amount == amount && isSimilar((ItemStack) obj);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * type.hashCode() + amount) + (hasItemMeta() ? meta.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
