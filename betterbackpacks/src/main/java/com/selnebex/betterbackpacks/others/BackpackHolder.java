/*
 * Inventory holder that records which kind of backpack screen an inventory belongs to, plus the
 * context that screen needs. Each constructor sets a numeric type code from 0 to 5 and fills only
 * the fields that kind uses. The other fields keep fixed defaults, such as -1 for the tank fields
 * and null for the opener and backpack UUID. Callers read the type and context back through the
 * getters. After construction, only the tank values and the page can change.
 */
package com.selnebex.betterbackpacks.others;

import de.tr7zw.nbtapi.NBTItem;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class BackpackHolder implements InventoryHolder {

    /**
     * Only the type-3 constructor sets the opener and backpack UUID. Every other kind leaves them
     * null.
     */
    private UUID opener = null;
    private String backpackUUID = null;
    private NBTItem nbtItem;
    /**
     * Kind code chosen by the constructor: 0 takes a tier and item, 1 takes no arguments, 2 takes
     * an item, 3 takes opener and tank state, 4 takes a page, 5 is built from a boolean.
     */
    private int type;
    private int tier;
    private int firstTankType;
    private int firstTankLevel;
    private int secondTankType;
    private int secondTankLevel;
    /**
     * The hotbar slot default of 0 and the page default of 1 stay in place for every constructor
     * that does not assign them.
     */
    private int hotBarSlot = 0;
    private int page = 1;
    private NBTItem backpackItem;
    
    /**
     * Kind 0 is the only kind with a real tier. Tier -1 in kinds 1, 2 and 3 marks "no tier".
     */
    public BackpackHolder(int tier, NBTItem nbtItem) {
        this.nbtItem = nbtItem;
        this.type = 0;
        this.tier = tier;
        this.firstTankType = -1;
        this.firstTankLevel = -1;
        this.secondTankType = -1;
        this.secondTankLevel = -1;
    }
    
    public BackpackHolder() {
        this.nbtItem = null;
        this.type = 1;
        this.tier = -1;
        this.firstTankType = -1;
        this.firstTankLevel = -1;
        this.secondTankType = -1;
        this.secondTankLevel = -1;
    }
    
    public BackpackHolder(NBTItem nbtItem) {
        this.nbtItem = nbtItem;
        this.type = 2;
        this.tier = -1;
        this.firstTankType = -1;
        this.firstTankLevel = -1;
        this.secondTankType = -1;
        this.secondTankLevel = -1;
    }
    
    /**
     * Kind 3 is the only kind that takes real tank type and level values. Every other constructor
     * sets all four to -1.
     */
    public BackpackHolder(UUID opener,String backpackUUID, int firstTankType, int firstTankLevel, int secondTankType, int secondTankLevel, int hotBarSlot) {
        this.opener = opener;
        this.backpackUUID = backpackUUID;
        this.hotBarSlot = hotBarSlot;
        this.nbtItem = null;
        this.type = 3;
        this.tier = -1;
        this.firstTankType = firstTankType;
        this.firstTankLevel = firstTankLevel;
        this.secondTankType = secondTankType;
        this.secondTankLevel = secondTankLevel;
    }
    
    /**
     * Kind 4 never assigns tier, so tier stays at the int default of 0 rather than -1.
     */
    public BackpackHolder(int page) {
        this.nbtItem = null;
        this.type = 4;
        this.page = page;
        this.firstTankType = -1;
        this.firstTankLevel = -1;
        this.secondTankType = -1;
        this.secondTankLevel = -1;
    }
    
    /**
     * Kind 5 does not read its argument and also leaves tier at 0. The boolean parameter only
     * gives this constructor a distinct signature.
     */
    public BackpackHolder(boolean skins) {
        this.nbtItem = null;
        this.type = 5;
        this.firstTankType = -1;
        this.firstTankLevel = -1;
        this.secondTankType = -1;
        this.secondTankLevel = -1;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }

    /**
     * @return the opener
     */
    public UUID getOpener() {
        return opener;
    }

    /**
     * @return the backpackUUID
     */
    public String getBackpackUUID() {
        return backpackUUID;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the tier
     */
    public int getTier() {
        return tier;
    }

    /**
     * @return the firstTankType
     */
    public int getFirstTankType() {
        return firstTankType;
    }

    public void setFirstTankType(int firstTankType) {
        this.firstTankType = firstTankType;
    }

    /**
     * @return the firstTankLevel
     */
    public int getFirstTankLevel() {
        return firstTankLevel;
    }

    public void setFirstTankLevel(int firstTankLevel) {
        this.firstTankLevel = firstTankLevel;
    }

    /**
     * @return the secondTankType
     */
    public int getSecondTankType() {
        return secondTankType;
    }

    public void setSecondTankType(int secondTankType) {
        this.secondTankType = secondTankType;
    }

    /**
     * @return the secondTankLevel
     */
    public int getSecondTankLevel() {
        return secondTankLevel;
    }

    public void setSecondTankLevel(int secondTankLevel) {
        this.secondTankLevel = secondTankLevel;
    }

    /**
     * @return the nbtItem
     */
    public NBTItem getNbtItem() {
        return nbtItem;
    }

    /**
     * @return the hotBarSlot
     */
    public int getHotBarSlot() {
        return hotBarSlot;
    }

    /**
     * @return the page
     */
    public int getPage() {
        return page;
    }

    /**
     * Setting the page lets one kind-4 holder be reused as the viewer pages forward or back.
     */
    public void setPage(int page) {
        this.page = page;
    }
    
}
