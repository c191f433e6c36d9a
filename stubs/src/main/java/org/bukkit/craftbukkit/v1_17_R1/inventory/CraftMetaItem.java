// Stand-in for CraftBukkit (CraftMetaItem): the item meta of the stand-in server. Display name, lore, custom model
// data, flags, unbreakable, damage and enchantments are fields; every other NBT tag of the item (the custom NBT that
// NBT-API reads and writes, and SkullOwner) is kept in getUnhandledTags() as plain values (see NBTTagCompound).
package org.bukkit.craftbukkit.v1_17_R1.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta, Damageable {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private Map<String, Object> unhandledTags = new LinkedHashMap<>();

    public CraftMetaItem() {
    }

    public CraftMetaItem(CraftMetaItem meta) {
        displayName = meta.displayName;
        lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
        customModelData = meta.customModelData;
        flags = EnumSet.copyOf(meta.flags);
        unbreakable = meta.unbreakable;
        damage = meta.damage;
        enchantments = new LinkedHashMap<>(meta.enchantments);
        unhandledTags = NBTTagCompound.deepCopy(meta.unhandledTags);
    }

    // Reads an item's tag compound: the known keys become fields, the rest stays as unhandled tags.
    @SuppressWarnings("unchecked")
    public CraftMetaItem(NBTTagCompound tag) {
        Map<String, Object> rest = NBTTagCompound.deepCopy(tag.asMap());
        if (rest.remove("display") instanceof Map<?, ?> display) {
            // Name and Lore are read and written as the stored strings, with no conversion between
            // chat-component JSON and plain text, which CraftBukkit does both ways.
            displayName = display.get("Name") instanceof String name ? name : null;
            if (display.get("Lore") instanceof List<?> lines && !lines.isEmpty()) {
                lore = new ArrayList<>();
                lines.forEach(line -> lore.add(String.valueOf(line)));
            }
        }
        if (rest.remove("CustomModelData") instanceof Number model) {
            customModelData = model.intValue();
        }
        if (rest.remove("HideFlags") instanceof Number hide) {
            for (ItemFlag flag : ItemFlag.values()) {
                if ((hide.intValue() & (1 << flag.ordinal())) != 0) {
                    flags.add(flag);
                }
            }
        }
        unbreakable = rest.remove("Unbreakable") instanceof Number unbreak && unbreak.intValue() != 0;
        damage = rest.remove("Damage") instanceof Number dmg ? dmg.intValue() : 0;
        if (rest.remove("Enchantments") instanceof List<?> list) {
            for (Object entry : list) {
                if (entry instanceof Map<?, ?> ench && ench.get("lvl") instanceof Number level) {
                    Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(ench.get("id"))));
                    if (enchantment != null) {
                        enchantments.put(enchantment, level.intValue());
                    }
                }
            }
        }
        unhandledTags = rest;
    }

    // A copy of the meta in the class the material needs (skull meta for player heads).
    public static CraftMetaItem forType(Material type, ItemMeta meta) {
        if (meta != null && !(meta instanceof CraftMetaItem)) {
            throw new IllegalArgumentException("Not a meta of this server: " + meta.getClass().getName());
        }
        CraftMetaItem from = (CraftMetaItem) meta;
        if (type == Material.PLAYER_HEAD) {
            return from == null ? new CraftMetaSkull() : new CraftMetaSkull(from);
        }
        return from == null ? new CraftMetaItem() : new CraftMetaItem(from);
    }

    public static CraftMetaItem fromTag(Material type, NBTTagCompound tag) {
        return type == Material.PLAYER_HEAD ? new CraftMetaSkull(tag) : new CraftMetaItem(tag);
    }

    // Writes the meta into an item's tag compound.
    public void applyToItem(NBTTagCompound tag) {
        Map<String, Object> out = tag.asMap();
        out.putAll(NBTTagCompound.deepCopy(unhandledTags));
        if (displayName != null || lore != null) {
            Map<String, Object> display = new LinkedHashMap<>();
            if (displayName != null) {
                display.put("Name", displayName);
            }
            if (lore != null) {
                display.put("Lore", new ArrayList<Object>(lore));
            }
            out.put("display", display);
        }
        if (customModelData != null) {
            out.put("CustomModelData", customModelData);
        }
        if (!flags.isEmpty()) {
            int hide = 0;
            for (ItemFlag flag : flags) {
                hide |= 1 << flag.ordinal();
            }
            out.put("HideFlags", hide);
        }
        if (unbreakable) {
            out.put("Unbreakable", (byte) 1);
        }
        // Negative damage is written too; CraftBukkit writes Damage only when it is above zero.
        if (damage != 0) {
            out.put("Damage", damage);
        }
        if (!enchantments.isEmpty()) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
                Map<String, Object> ench = new LinkedHashMap<>();
                ench.put("id", entry.getKey().getKey().toString());
                ench.put("lvl", (short) entry.getValue().intValue());
                list.add(ench);
            }
            out.put("Enchantments", list);
        }
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && customModelData == null && flags.isEmpty() && !unbreakable
                && damage == 0 && enchantments.isEmpty() && unhandledTags.isEmpty();
    }

    // The item's custom NBT (live).
    public Map<String, Object> getUnhandledTags() {
        return unhandledTags;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    // A null or empty list removes the lore.
    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        flags.removeAll(List.of(itemFlags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(flags);
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return flags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    /**
     * The ignoreLevelRestriction argument is ignored, every level is stored and nothing is
     * returned; CraftBukkit returns a boolean and, when the flag is false, refuses levels outside
     * the enchantment's start-to-maximum range.
     */
    public void addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchantments.put(enchantment, level);
    }

    /**
     * A mutable copy here, where CraftBukkit returns an immutable map.
     */
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchantments);
    }

    @Override
    public CraftMetaItem clone() {
        return new CraftMetaItem(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CraftMetaItem)) {
            return false;
        }
        CraftMetaItem o = (CraftMetaItem) obj;
        return Objects.equals(displayName, o.displayName) && Objects.equals(lore, o.lore)
                && Objects.equals(customModelData, o.customModelData) && flags.equals(o.flags)
                && unbreakable == o.unbreakable && damage == o.damage && enchantments.equals(o.enchantments)
                && NBTTagCompound.deepEquals(unhandledTags, o.unhandledTags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, flags, unbreakable, damage, enchantments)
                ^ NBTTagCompound.deepHash(unhandledTags);
    }

    @Override
    public String toString() {
        // This text format is the stub's own; CraftBukkit prints the meta type followed by its
        // serialized map.
        StringBuilder out = new StringBuilder("ItemMeta{");
        if (displayName != null) {
            out.append("name=\"").append(displayName).append("\", ");
        }
        if (lore != null) {
            out.append("lore=").append(lore).append(", ");
        }
        if (customModelData != null) {
            out.append("model=").append(customModelData).append(", ");
        }
        if (!flags.isEmpty()) {
            out.append("flags=").append(flags).append(", ");
        }
        if (unbreakable) {
            out.append("unbreakable, ");
        }
        if (damage != 0) {
            out.append("damage=").append(damage).append(", ");
        }
        if (!enchantments.isEmpty()) {
            out.append("enchants=").append(enchantments).append(", ");
        }
        if (!unhandledTags.isEmpty()) {
            out.append("nbt=").append(NBTTagCompound.toSnbt(unhandledTags)).append(", ");
        }
        if (out.charAt(out.length() - 1) == ' ') {
            out.setLength(out.length() - 2);
        }
        return out.append('}').toString();
    }
}
