/*
 * Resolves a fixed set of Bukkit Sound values into public fields that other code reads by name.
 * For each field, the constructor hands LocalUtils.findSound two or three candidate Sound constant
 * names and stores whatever it returns. The candidates usually pair an older short name such as
 * ANVIL_LAND with a longer prefixed name such as BLOCK_ANVIL_LAND. The class assigns these fields
 * only in its constructor and plays no sounds itself.
 */
package com.selnebex.betterbackpacks.others;

import com.selnebex.betterbackpacks.utils.AlonsoUtils;
import com.selnebex.betterbackpacks.utils.LocalUtils;

import org.bukkit.Sound;

public class Sounds {

    private AlonsoUtils.AlonsoPlugin plugin;

    /**
     * These fields are public and non-final; each is null until the constructor assigns it the
     * result of its findSound call.
     */
    public Sound ANVIL_LAND;
    public Sound ANVIL_BREAK;
    public Sound ANVIL_USE;
    public Sound ANVIL_PLACE;

    public Sound ITEM_BREAK;
    public Sound PICKUP;

    public Sound ARROW_HIT;
    public Sound LEVEL_UP;
    public Sound GLASS_BREAK;
    public Sound GRAVE_BREAK;
    public Sound GRAVEL_PLACE;
    public Sound LAVA_POP;
    public Sound SLIME_PLACE;
    public Sound PLAYER_BURP;
    public Sound PLAYER_HURT;
    public Sound SLIME_JUMP;
    public Sound CLICK_ON;
    public Sound CLICK_OFF;
    public Sound FIREWORK_LAUNCH;
    public Sound EXPLODE;
    public Sound WATER;
    public Sound VILLAGER_IDLE;
    public Sound FIRE;
    public Sound SUCCESSFUL_HIT;
    public Sound EXP_ORB;
    public Sound BLAZE_HURT;
    public Sound ENDER_DRAGON;
    public Sound ENDERMAN_TELEPORT;
    public Sound CHEST_OPEN;
    public Sound CHEST_CLOSE;
    public Sound LAVA;
    public Sound BREWING;

    public Sound DOOR_OPEN;
    public Sound DOOR_CLOSE;

    public Sound COW_IDLE;
    public Sound BLOCK_POWDER_SNOW_PLACE;

    /**
     * Gives every Sound field declared above exactly one findSound call; the plugin argument is
     * only stored.
     */
    public Sounds(AlonsoUtils.AlonsoPlugin plugin) {
        this.plugin = plugin;

        ANVIL_LAND = LocalUtils.findSound("ANVIL_LAND", "BLOCK_ANVIL_LAND");

        ANVIL_BREAK = LocalUtils.findSound("ANVIL_BREAK", "BLOCK_ANVIL_BREAK");
        ANVIL_USE = LocalUtils.findSound("ANVIL_USE", "BLOCK_ANVIL_USE");
        // Several fields share their first candidate with another field and differ only in their
        // longer names: ANVIL_LAND here, and DIG_GRAVEL, WOOD_CLICK, SUCCESSFUL_HIT and LAVA
        // below.
        ANVIL_PLACE = LocalUtils.findSound("ANVIL_LAND", "BLOCK_ANVIL_PLACE");

        ITEM_BREAK = LocalUtils.findSound("ITEM_BREAK", "ENTITY_ITEM_BREAK");
        PICKUP = LocalUtils.findSound("ITEM_PICKUP", "ENTITY_ITEM_PICKUP");

        ARROW_HIT = LocalUtils.findSound("ARROW_HIT", "ENTITY_ARROW_HIT_PLAYER");
        LEVEL_UP = LocalUtils.findSound("LEVEL_UP", "ENTITY_PLAYER_LEVELUP");
        GLASS_BREAK = LocalUtils.findSound("GLASS", "BLOCK_GLASS_BREAK");
        GRAVE_BREAK = LocalUtils.findSound("DIG_GRAVEL", "BLOCK_GRAVEL_BREAK");
        GRAVEL_PLACE = LocalUtils.findSound("DIG_GRAVEL", "BLOCK_GRAVEL_PLACE");
        LAVA_POP = LocalUtils.findSound("LAVA_POP", "BLOCK_LAVA_POP", "BLOCK_LAVA_POP");
        SLIME_PLACE = LocalUtils.findSound("SLIME_ATTACK", "BLOCK_SLIME_BLOCK_PLACE");
        PLAYER_BURP = LocalUtils.findSound("BURP", "ENTITY_PLAYER_BURP");

        PLAYER_HURT = LocalUtils.findSound("SUCCESSFUL_HIT", "ENTITY_PLAYER_HURT");
        SLIME_JUMP = LocalUtils.findSound("SLIME_WALK", "ENTITY_SLIME_JUMP");
        // The two longer candidates are two spellings of the wooden button click, passed after the
        // short name in that order.
        CLICK_ON = LocalUtils.findSound("WOOD_CLICK", "BLOCK_WOOD_BUTTON_CLICK_ON", "BLOCK_WOODEN_BUTTON_CLICK_ON");
        CLICK_OFF = LocalUtils.findSound("WOOD_CLICK", "BLOCK_WOOD_BUTTON_CLICK_OFF", "BLOCK_WOODEN_BUTTON_CLICK_OFF");

        FIREWORK_LAUNCH = LocalUtils.findSound("FIREWORK_LAUNCH ", "ENTITY_FIREWORK_ROCKET_LAUNCH");

        EXPLODE  = LocalUtils.findSound("EXPLODE", "ENTITY_GENERIC_EXPLODE");
        WATER = LocalUtils.findSound("WATER", "BLOCK_WATER_AMBIENT");
        VILLAGER_IDLE = LocalUtils.findSound("VILLAGER_IDLE", "ENTITY_VILLAGER_AMBIENT");
        FIRE = LocalUtils.findSound("FIRE", "BLOCK_FIRE_AMBIENT");
        SUCCESSFUL_HIT = LocalUtils.findSound("SUCCESSFUL_HIT", "ENTITY_PLAYER_ATTACK_STRONG");
        EXP_ORB = LocalUtils.findSound("ORB_PICKUP", "ENTITY_EXPERIENCE_ORB_PICKUP");
        BLAZE_HURT = LocalUtils.findSound("BLAZE_HIT", "ENTITY_BLAZE_HURT");
        // Both the dragon and enderman lookups pass two spellings of the long name, ENDERDRAGON
        // against ENDER_DRAGON and ENDERMEN against ENDERMAN.
        ENDER_DRAGON = LocalUtils.findSound("ENDERDRAGON_GROWL", "ENTITY_ENDERDRAGON_GROWL", "ENTITY_ENDER_DRAGON_GROWL");
        ENDERMAN_TELEPORT = LocalUtils.findSound("ENDERMAN_TELEPORT", "ENTITY_ENDERMEN_TELEPORT", "ENTITY_ENDERMAN_TELEPORT");
        // The chest sounds are named under both an ENTITY_ and a BLOCK_ prefix.
        CHEST_OPEN = LocalUtils.findSound("CHEST_OPEN", "ENTITY_CHEST_OPEN", "BLOCK_CHEST_OPEN");
        CHEST_CLOSE = LocalUtils.findSound("CHEST_CLOSE", "ENTITY_CHEST_CLOSE", "BLOCK_CHEST_CLOSE");
        LAVA = LocalUtils.findSound("LAVA", "BLOCK_LAVA_AMBIENT");
        BREWING = LocalUtils.findSound("LAVA", "BLOCK_BREWING_STAND_BREW");

        DOOR_OPEN = LocalUtils.findSound("DOOR_OPEN", "BLOCK_WOODEN_DOOR_OPEN");
        DOOR_CLOSE = LocalUtils.findSound("DOOR_CLOSE", "BLOCK_WOODEN_DOOR_CLOSE");

        COW_IDLE = LocalUtils.findSound("COW_IDLE", "ENTITY_COW_AMBIENT");
        // Unlike the other lookups, this one passes the longest name first and the short STEP_SNOW
        // name last.
        BLOCK_POWDER_SNOW_PLACE = LocalUtils.findSound("BLOCK_POWDER_SNOW_PLACE", "BLOCK_SNOW_PLACE", "STEP_SNOW");
    }



}
