/*
 * Builds an ItemStack for a colour-variant block or item kind in a given colour, under both
 * flattened and legacy material naming. getItemStack first tries the modern name formed from the
 * colour name plus the suffix. If that fails, it falls back to the legacy base material and
 * carries the colour in durability only for kinds that allow it.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.utils.LocalUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public enum DyeableType {
    BANNER("_BANNER","BANNER",true),
    BED("_BED","BED",false),
    CARPET("_CARPET","CARPET",true),
    CONCRETE("_CONCRETE","CONCRETE",true),
    CONCRETE_POWDER("_CONCRETE_POWDER","CONCRETE_POWDER",true),
    DYE("_DYE","INK_SACK",true),
    GLASS("_STAINED_GLASS","STAINED_GLASS",true),
    GLASS_PANE("_STAINED_GLASS_PANE","STAINED_GLASS_PANE",true),
    GLAZED_TERRACOTTA("_GLAZED_TERRACOTTA","STAINED_CLAY",true),
    SHULKER_BOX("_SHULKER_BOX","SHULKER_BOX",false),
    TERRACOTTA("_TERRACOTTA","STAINED_CLAY",true),
    WOOL("_WOOL","WOOL",true);
    
    private final String component;
    private final String legacy;
    private boolean legacyDyeAllowed;
    
    private DyeableType(String component, String legacy, boolean allowLegacy) {
        this.component = component;
        this.legacy = legacy;
        this.legacyDyeAllowed = allowLegacy;
    }
    
    /**
     * Example with a null colour and WOOL: WHITE is used, so WHITE_WOOL is tried first; if that
     * Material is unknown, WOOL is built with the durability from WHITE.forMaterial; BED and
     * SHULKER_BOX fall back to the plain legacy item, and COBBLESTONE is returned when even the
     * legacy name is unknown.
     */
    public ItemStack getItemStack(Color color) {
        Color using = color == null ? Color.WHITE : color;
        try {
            return new ItemStack(Material.valueOf(using.name()+component));
        }catch (Throwable e1) {
            try {
                Material mat = Material.valueOf(legacy);
                if(legacyDyeAllowed)return LocalUtils.createOnlyDurability(mat, using.forMaterial(mat));
                return new ItemStack(mat);
            } catch (Throwable e2) {
                return new ItemStack(Material.COBBLESTONE);
            }
        }
    }
    
    /**
     * Any failure, including a null or unknown name, yields def; matching is exact and
     * case-sensitive.
     */
    public static DyeableType fromString(String text,DyeableType def) {
        try {
            return DyeableType.valueOf(text);
        }catch (Throwable e1) {
            return def;
        }
    }
}
