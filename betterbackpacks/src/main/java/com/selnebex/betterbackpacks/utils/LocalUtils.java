/*
 * Static helpers shared across the plugin. When the class first loads, the static block probes the
 * running server by reflection. It records which API variants exist (skull owner setter, old
 * ItemStack constructor, long inventory titles, hex colors, HoverEvent constructor, title
 * overload, unbreakable accessors) in public static flags and Method/Constructor handles. Those
 * flags choose the call path in the colour, hover, title, unbreakable, item-building, durability
 * and skull helpers, and the JVM runs the probes before any of those helpers. The other helpers
 * are self-contained: console logging with a coloured prefix, number and duration formatting, name
 * lookups that fall back instead of throwing, action-bar dispatch and location string encoding.
 */
package com.selnebex.betterbackpacks.utils;

import com.selnebex.betterbackpacks.BetterBackpacks;
import com.selnebex.betterbackpacks.others.Color;
import com.selnebex.betterbackpacks.others.DyeableType;
import com.selnebex.betterbackpacks.others.Materials;
import com.selnebex.betterbackpacks.others.Sounds;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import de.tr7zw.nbtapi.NBTCompound;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.util.Vector;

/**
 * Holds no instance state: every member is static, and the flags and handles below are written by
 * the static initializer.
 */
public class LocalUtils {

    /**
     * Each flag is set once by the probes in the static block. oldSendTitleMethod is inverted: it
     * is true when the five-argument sendTitle was not found.
     */
    public static boolean hexColorSupport,oldHoverMethod,newSetUnbreakableMethod,newIsUnbreakableMethod,setUnbreakableSupport,isUnbreakableSupport,oldSendTitleMethod,oldItemStackSupport,owningPlayerSupport,longInventoryTitleSupport;
    /**
     * Each handle stays null unless its probe succeeded. METHOD_ITEM_META_SPIGOT may be assigned
     * by either unbreakable probe, each time by the same lookup.
     */
    public static Method METHOD_SET_UNBREAKABLE_OLD = null,METHOD_IS_UNBREAKABLE_OLD = null,METHOD_SET_OWNER = null,METHOD_ITEM_META_SPIGOT = null;
    /**
     * Evaluated once when the class initializes. When it is false, both setPlaceholders overloads
     * return their input unchanged.
     */
    private static boolean papiSupport = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
    /**
     * The (Material, int, short) constructor used by createOnlyDurability and createDurabilityItem
     * to pass a data value. It stays null when oldItemStackSupport is false.
     */
    public static Constructor<?> CONSTRUCTOR_ITEM_STACK_OLD = null;

    static {
        // If setOwningPlayer is missing, the setOwner(String) handle is looked up instead. If both
        // are missing, METHOD_SET_OWNER stays null, and the reflective branch of setSkullOwner
        // then fails into its catch and logs.
        try {
            SkullMeta.class.getMethod("setOwningPlayer", OfflinePlayer.class);
            owningPlayerSupport = true;
            logp("New setOwningPlayer method is available!");
        } catch (Throwable ignored) {
            owningPlayerSupport = false;
            try {
                METHOD_SET_OWNER = SkullMeta.class.getMethod("setOwner", String.class);
                logp("New setOwningPlayer method is NOT available! setOwner is available!");
            } catch (NoSuchMethodException e) {
                logp("New setOwningPlayer method is NOT available! setOwner is NOT available either!");
            }
        }

        try {
            CONSTRUCTOR_ITEM_STACK_OLD = ItemStack.class.getConstructor(Material.class, Integer.TYPE, Short.TYPE);
            oldItemStackSupport = true;
            logp("Old ItemStack constructor is available!");
        } catch (Throwable ignored2) {
            oldItemStackSupport = false;
            logp("Old ItemStack constructor is not available!");
        }



        try {
            // Opens a throwaway 9-slot inventory whose title is well over 32 characters. A server
            // that rejects such titles throws here, which clears the flag so fixInventoryTitle
            // truncates later titles.
            Bukkit.createInventory(null,9,"Hello Thanks For Downloading My Plugin. Consider donating to support my work on https://plugin-support.example/donate").setItem(0, new ItemStack(Materials.PLAYER_HEAD.getMaterial()));
            longInventoryTitleSupport = true;
            logp("Inventory title with support for more than 32 characters. Skipping..");
        } catch (Throwable t) {
            longInventoryTitleSupport = false;
            logp("Inventory title without support for more than 32 characters. Limiting..");
        }

        try {
            Class.forName("net.md_5.bungee.api.ChatColor").getDeclaredMethod("of", String.class); //Throws where hex colors are not supported
            hexColorSupport = true;
            logp("Hex colors are available! Ready for RGB..");
        } catch (Throwable t) {
            hexColorSupport = false;
            logp("Hex colors are not available! Ignoring..");
        }

        try {
            // When the constructor taking a BaseComponent[] exists, createClickable builds its
            // hover from a ComponentBuilder; otherwise it wraps the text in a Text content object.
            HoverEvent.class.getDeclaredConstructor(net.md_5.bungee.api.chat.HoverEvent.Action.class, BaseComponent[].class);
            oldHoverMethod = true;
            logp("Old constructor for HoverEvent found! Using it..");
        } catch (Throwable t) {
            oldHoverMethod = false;
            logp("Old constructor for HoverEvent not found! Using the new one..");
        }

        try {
            // Only the two-argument sendTitle is assumed when this overload is missing, so
            // sendTitle then drops the fade and stay timings.
            Player.class.getDeclaredMethod("sendTitle",String.class,String.class,int.class,int.class,int.class);
            oldSendTitleMethod = false;
            logp("New sendTitle method found! Using it..");
        } catch (Throwable t) {
            oldSendTitleMethod = true;
            logp("New sendTitle method not found! Using the old one..");
        }

        try {
            ItemMeta.class.getDeclaredMethod("setUnbreakable",boolean.class);
            newSetUnbreakableMethod = true;
            setUnbreakableSupport = true;
            logp("New setUnbreakable method found! Using it..");
        } catch (Throwable t) {
            try {
                // Fallback for servers without ItemMeta.setUnbreakable. It takes a real item's
                // meta, calls spigot() on it, and finds setUnbreakable on the runtime class of the
                // returned object. A sample item is needed because only an instance exposes that
                // implementation class. findMaterial tries the names in order and ends at
                // cobblestone.
                METHOD_ITEM_META_SPIGOT = ItemMeta.class.getDeclaredMethod("spigot");
                ItemStack stack = new ItemStack(findMaterial("COBBLESTONE", "PLAYER_HEAD", "SKULL", "STONE"));
                ItemMeta m = stack.getItemMeta();
                METHOD_SET_UNBREAKABLE_OLD = METHOD_ITEM_META_SPIGOT.invoke(m).getClass().getDeclaredMethod("setUnbreakable", boolean.class);
                stack.setItemMeta(m);
                newSetUnbreakableMethod = false;
                setUnbreakableSupport = true;
                LocalUtils.logp("New setUnbreakable method not found! Using the old one for spigot ONLY..");
            } catch (Throwable t2) {
                newSetUnbreakableMethod = false;
                setUnbreakableSupport = false;
                LocalUtils.logp("Server type/version does not support setUnbreakable method. Consider using spigot/paper!");
            }
        }

        try {
            ItemMeta.class.getDeclaredMethod("isUnbreakable");
            newIsUnbreakableMethod = true;
            isUnbreakableSupport = true;
            logp("New isUnbreakable method found! Using it..");
        } catch (Throwable t) {
            try {
                // Same fallback as the setUnbreakable probe, this time for the old getter.
                // METHOD_ITEM_META_SPIGOT is looked up again the same way.
                METHOD_ITEM_META_SPIGOT = ItemMeta.class.getDeclaredMethod("spigot");
                ItemStack stack = new ItemStack(findMaterial("COBBLESTONE", "PLAYER_HEAD", "SKULL", "STONE"));
                ItemMeta m = stack.getItemMeta();
                METHOD_IS_UNBREAKABLE_OLD = METHOD_ITEM_META_SPIGOT.invoke(m).getClass().getDeclaredMethod("isUnbreakable");
                stack.setItemMeta(m);
                newIsUnbreakableMethod = false;
                isUnbreakableSupport = true;
                LocalUtils.logp("New isUnbreakable method not found! Using the old one for spigot ONLY..");
            } catch (Throwable t4) {
                newIsUnbreakableMethod = false;
                isUnbreakableSupport = false;
                LocalUtils.logp("Server type/version does not support isUnbreakable method. Consider using spigot/paper!");
            }
        }
    }

    /**
     * Converts legacy '&'-style codes first, then replaces each #RRGGBB token with the Bungee hex
     * colour string for it. Example: "&aHi #FF0000x" becomes the green code, "Hi ", the colour
     * string returned by ChatColor.of("#FF0000"), then "x".
     */
    public static String translateAlternateHexColorCodes(Character altColorChar, String textToTranslate) {
        String result = ChatColor.translateAlternateColorCodes(altColorChar, textToTranslate);
        // A hex token needs at least 7 characters including '#', so shorter strings or strings
        // without '#' skip the regex pass entirely.
        if (result.length() < 7 || !result.contains("#")) {
            return result;
        }
        Matcher matcher = Pattern.compile("#[A-Fa-f0-9]{6}").matcher(result);
        // The matcher scans the string as it was before any replacement, while each replace
        // rewrites every occurrence of that token in result. A repeated token is therefore fully
        // replaced at its first find, and its later finds change nothing.
        while (matcher.find()) {
            String color = matcher.group(0);
            result = result.replace(color, net.md_5.bungee.api.ChatColor.of(color).toString());
        }
        return result;
    }

    /**
     * Without hex support, #RRGGBB tokens are left in the text as literal characters and only '&'
     * codes are translated.
     */
    public static String colorize(String message) {
        return hexColorSupport ? translateAlternateHexColorCodes('&', message) : ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * Returns a new list and leaves the input list as it was.
     */
    public static List<String> colorize(List<String> messages) {
        return messages.stream().map(LocalUtils::colorize).collect(Collectors.toList());
    }

    /**
     * Prefixes the message with AlonsoUtils.second and the plugin tag, then colourizes it. The
     * static block calls this while the class is still initializing.
     */
    public static void logp(String s) {
        Bukkit.getConsoleSender().sendMessage(colorize(AlonsoUtils.second + "[" + "BetterBackpacks" + "] &7" + s));
    }

    /**
     * Debug variant: adds AlonsoUtils.first and a bold "[Debug]" tag after the plugin tag.
     */
    public static void logd(String s) {
        Bukkit.getConsoleSender().sendMessage(colorize(AlonsoUtils.second + "[" + "BetterBackpacks" + "]" + AlonsoUtils.first + "&l[Debug] &7" + s));
    }

    public static void log(String s) {
        Bukkit.getConsoleSender().sendMessage(colorize(s));
    }

    /**
     * Error variant: prints the plugin tag in red ahead of the message.
     */
    public static void loge(String s) {
        Bukkit.getConsoleSender().sendMessage(colorize("&c[BetterBackpacks] " + s));
    }

    /**
     * Maps each power of 1000 to its suffix. floorEntry picks the largest threshold that does not
     * exceed the value being formatted.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();
    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Formats with at most one decimal. Example 1234: the floor entry is 1000 "k", truncated =
     * 1234 / 100 = 12, 12 < 100 and 1.2 != 1, giving "1.2k". Example 15000: truncated = 150 is not
     * below 100, giving "15k". Example 2000: truncated = 20, and 2.0 equals 2, giving "2k".
     */
    public static String numberFormat(long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so it is nudged up by one to make the
        // negation on the next line representable.
        if (value == Long.MIN_VALUE) return numberFormat(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + numberFormat(-value);
        if (value < 1000) return Long.toString(value);

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10);
        // A decimal appears only when the value is under ten units of its suffix and the tenths
        // digit is nonzero.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * The lookup is exact and case-sensitive, unlike findMaterial. Only an unknown name falls back
     * to def; a null name makes valueOf throw NullPointerException, which is not caught.
     */
    public static Material findMaterialOrDefault(String materialName, Material def) {
        try {
            return Material.valueOf(materialName);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /**
     * Tries each name upper-cased, in order, and returns the first that exists. If none exists, or
     * no names are given, the result is COBBLESTONE.
     */
    public static Material findMaterial(String... materialNames) {
        for (String materialName : materialNames) {
            try {
                return Material.valueOf(materialName.toUpperCase());
            } catch (IllegalArgumentException ignored) {}
        }
        return Material.COBBLESTONE;
    }

    /**
     * First reads a public field named by the upper-cased name from the plugin's Sounds instance.
     * Any exception there, including a missing field or a failed cast, falls through to the Sound
     * enum, and an unknown enum name returns def.
     */
    public static Sound findSound(String soundName, Sound def) {
        try {
            return (Sound) Sounds.class.getField(soundName.toUpperCase()).get(BetterBackpacks.getInstance().sounds);
        } catch (Exception e) {
            try {
                return Sound.valueOf(soundName.toUpperCase());
            } catch (IllegalArgumentException e2) {
                return def;
            }
        }
    }

    /**
     * Returns the first name that exists in the Sound enum. Otherwise it tries CLICK, then
     * UI_BUTTON_CLICK, so it covers both enum naming schemes. If both are missing, the
     * IllegalArgumentException escapes.
     */
    public static Sound findSound(String... soundNames) {
        for (String soundName : soundNames) {
            try {
                return Sound.valueOf(soundName.toUpperCase());
            } catch (IllegalArgumentException ignored) {}
        }
        try {
            return Sound.valueOf("CLICK");
        } catch (IllegalArgumentException e) {
            return Sound.valueOf("UI_BUTTON_CLICK");
        }
    }

    /**
     * Keeps input order and duplicates. Unknown names are logged in red and skipped, so the result
     * may be shorter than the input or empty.
     */
    public static List<EntityType> getEntityTypes(List<String> entityTypeNames) {
        List<EntityType> entityTypeList = new ArrayList<>();
        for (String entityTypeName : entityTypeNames) {
            try {
                entityTypeList.add(EntityType.valueOf(entityTypeName.toUpperCase()));
            } catch (IllegalArgumentException e) {
                logp("&cInvalid entity type: " + entityTypeName.toUpperCase());
            }
        }
        return entityTypeList;
    }

    /**
     * Same lookup as the list overload, but unknown names are dropped silently.
     */
    public static List<EntityType> getEntityTypes(String...entityTypeNames) {
        List<EntityType> entityTypeList = new ArrayList<>();
        for (String entityTypeName : entityTypeNames) {
            try {
                entityTypeList.add(EntityType.valueOf(entityTypeName.toUpperCase()));
            } catch (IllegalArgumentException ignored) {}
        }
        return entityTypeList;
    }

    /**
     * Accepts only values in int range, with an optional sign: "2147483648" and "1.0" give false.
     * A null string also gives false, because Integer.parseInt throws NumberFormatException for
     * it.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Trims, then upper-cases the first character and lower-cases the rest: "  hELLO " gives
     * "Hello", and "a" gives "A". Null gives an empty string.
     */
    public static String firstCase(String s) {
        if (s == null) return "";
        s = s.trim();
        return s.length() <= 1 ? s.toUpperCase() : s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
    }

    /**
     * Before 1.16 the UUID is stored as its string form; from 1.16 on, the NBT library's UUID
     * setter is used.
     */
    public static void setUUID(NBTCompound nbt, String target, UUID uuid) {
        if (AlonsoUtils.serverVersion.isOlderThan(AlonsoUtils.ServerVersion.v1_16)) {
            nbt.setString(target,uuid.toString());
        }else{
            nbt.setUUID(target,uuid);
        }
    }

    /**
     * Writes the Name tag only when the version weight equals that of 1.8; for every other version
     * this does nothing.
     */
    public static void setSkullName(AlonsoUtils.ServerVersion serverVersion, NBTCompound compound, String name) {
        if (serverVersion.getWeight() == AlonsoUtils.ServerVersion.v1_8.getWeight()) {
            compound.setString("Name",name);
        }
    }

    public static void setSkullName(AlonsoUtils.ServerVersion serverVersion, NBTCompound compound) {
        setSkullName(serverVersion, compound, "HeadOwner");
    }


    /**
     * getNearbyEntities takes half-extents, so the search box spans range blocks each way around
     * the player. The first living entity whose numeric entity id equals nbtIdInt is returned, or
     * null if there is none.
     */
    public static LivingEntity getLivingEntityAround(Player player, UUID nbtIdUUID, int nbtIdInt, int range) {
        return (LivingEntity)player.getNearbyEntities(range, range, range).stream()
                .filter(e -> e instanceof LivingEntity)
                .filter(entity -> entity.getEntityId() == nbtIdInt).findFirst().orElse(null);
    }

    /**
     * A hover is attached only when both its action and its value are non-null, and likewise for
     * the click. The text and hover value are colourized, but the click value is passed through as
     * given.
     */
    public static TextComponent createClickable(@Nonnull String text, HoverEvent.Action hoverAction, @Nullable String hoverValue, ClickEvent.Action clickAction, String clickValue) {
        TextComponent textComponent = new TextComponent(colorize(text));
        if (hoverValue != null && hoverAction != null) {
            if (oldHoverMethod) {
                HoverEvent event = new HoverEvent(hoverAction, new ComponentBuilder(colorize(hoverValue)).create());
                textComponent.setHoverEvent(event);
            }else {
                HoverEvent event = new HoverEvent(hoverAction, new Text(colorize(hoverValue)));
                textComponent.setHoverEvent(event);
            }
        }
        if (clickValue != null && clickAction != null) {
            textComponent.setClickEvent(new ClickEvent(clickAction, clickValue));
        }
        return textComponent;
    }

    /**
     * On servers with only the two-argument sendTitle, fadeIn, stay and fadeOut are ignored.
     */
    public static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (oldSendTitleMethod) {
            player.sendTitle(colorize(title),colorize(subtitle));
        }else {
            player.sendTitle(colorize(title), colorize(subtitle), fadeIn, stay, fadeOut);
        }
    }

    public static void sendTitle(Player player, String title, String subtitle) {
        // Uses default timings of 15, 30 and 15 ticks.
        sendTitle(player, title, subtitle, 15, 30, 15);
    }

    /**
     * Changes and returns the same meta object. The caller must still apply it to the item with
     * setItemMeta, as createItem does. With no supported method the meta is left unchanged, and a
     * reflective failure is reported only in debug mode.
     */
    public static ItemMeta setUnbreakable(ItemMeta meta, boolean unbreakable) {
        if (newSetUnbreakableMethod) {
            meta.setUnbreakable(unbreakable);
        }else if (setUnbreakableSupport) {
            try {
                Object spigotMeta = METHOD_ITEM_META_SPIGOT.invoke(meta);
                METHOD_SET_UNBREAKABLE_OLD.invoke(spigotMeta, unbreakable);
            } catch (Throwable t) {
                if (BetterBackpacks.getInstance().debugMode) {
                    loge("Reflections for setUnbreakable method failed. This is a debug message!");
                }
            }
        }
        return meta;
    }

    /**
     * Returns false both for a breakable item and whenever no method is available or the
     * reflective call fails, so callers cannot tell these cases apart.
     */
    public static boolean isUnbreakable(ItemMeta meta) {
        if (newSetUnbreakableMethod) {
            return meta.isUnbreakable();
        } else if (setUnbreakableSupport) {
            try {
                Object spigotMeta = METHOD_ITEM_META_SPIGOT.invoke(meta);
                return (boolean)METHOD_IS_UNBREAKABLE_OLD.invoke(spigotMeta);
            } catch (Throwable t) {
                if (BetterBackpacks.getInstance().debugMode) {
                    loge("Reflections for isUnbreakable method failed. This is a debug message!");
                }
            }
        }
        return false;
    }

    /**
     * When long titles were rejected at startup, cuts the text to its first 32 characters; a
     * 40-character title keeps characters 0 to 31.
     */
    public static String fixInventoryTitle(String text) {
        return longInventoryTitleSupport?text:(text.length() > 32?text.substring(0,32):text);
    }

    //Loads the first available class of str; if none exists, loads def and rethrows its failure.
    public static void findClasses(String def, String...str) {
        try {
            boolean found = false;
            for (String s : str) {
                try {
                    Class.forName(s);
                    found = true;
                    break;
                } catch (Throwable ignored) {}

            }
            if (!found) Class.forName(def);
        } catch (Throwable t) {
            // sneakyThrow always throws, so this throw statement never runs. It only lets the
            // catch block end by throwing, and the original ClassNotFoundException or error
            // reaches the caller without a throws clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * The section must have a Material entry. "custom_head" in any case builds a textured head, or
     * def when heads are unsupported. Otherwise the entry is "NAME" or "NAME:data": "WOOL:14" goes
     * through createDurabilityItem with 14, "WOOL:red" gives a plain WOOL stack, and an unknown
     * name uses def.
     */
    public static ItemStack createItem(ConfigurationSection configurationSection, Material def) {
        String fixHead = configurationSection.getString("Material");

        ItemStack item;

        if (fixHead.equalsIgnoreCase("custom_head")) {
            if (ItemUtils.isCustomHeadSupported()) {
                // When the section has no Texture entry, a built-in encoded texture string is
                // used.
                item = ItemUtils.buildHead(configurationSection.getString("Texture", "ewogICJ0aW1lc3RhbXAiIDogMTU5NDQ0NjkyMDI5NiwKICAicHJvZmlsZUlkIiA6ICJlMWMxYTE5NDdlODY0MTRmODZiYjQyZDgyYTIxY2ZiOCIsCiAgInByb2ZpbGVOYW1lIiA6ICJBbG9uc29BbGlhZ2EiLAogICJ0ZXh0dXJlcyIgOiB7CiAgICAiU0tJTiIgOiB7CiAgICAgICJ1cmwiIDogImh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTY4YWE3NGNjODg1NzgwNjBkMGZlM2JkOTA4YjM0ZjY5ZjEyZTA3ZjFmODljNWRkYzE1ZTZiZjYwZjA0Y2NjNiIKICAgIH0KICB9Cn0="));
            }else {
                item = new ItemStack(def);
                loge("CUSTOM_HEAD is not support for '" + configurationSection.getName() + "' section. Using '" + def.name() + "'");
            }
        } else {
            String[] splitMat = fixHead.split(":");
            Material material = LocalUtils.findMaterialOrDefault(splitMat[0], def);
            if (splitMat.length >= 2) {
                if (LocalUtils.isInteger(splitMat[1])) {
                    item = createDurabilityItem(material, Integer.parseInt(splitMat[1]));
                } else {
                    item = new ItemStack(material);
                }
            } else {
                item = new ItemStack(material);
            }
        }

        // Metadata is applied only after the base stack is chosen. Custom model data is clamped to
        // at least 0 and set only when the server supports it.
        ItemMeta meta = item.getItemMeta();
        if (configurationSection.contains("Displayname")) meta.setDisplayName(LocalUtils.colorize(configurationSection.getString("Displayname")));
        if (configurationSection.contains("Lore")) meta.setLore(LocalUtils.colorize(configurationSection.getStringList("Lore")));
        if (configurationSection.contains("Custom-model-data") && BetterBackpacks.getInstance().getPluginUtils().isCustomModelSupported()) meta.setCustomModelData(Math.max(0, configurationSection.getInt("Custom-model-data", 0)));
        if (configurationSection.contains("Unbreakable")) setUnbreakable(meta, configurationSection.getBoolean("Unbreakable", false));
        // The meta must be written back before the enchantment is added. Enchantments are stored
        // in the meta, so a later setItemMeta would replace them.
        item.setItemMeta(meta);
        // Only the presence of the Glow key is checked, not its value. A level-1 Lure enchantment
        // is added to give the item an enchanted look.
        if (configurationSection.contains("Glow")) item.addUnsafeEnchantment(Enchantment.LURE, 1);
        return item;
    }

    /**
     * With the old constructor, durability becomes the stack's data value, cast to short. If the
     * constructor is unavailable or fails, a plain single stack is returned and durability is
     * ignored.
     */
    public static ItemStack createOnlyDurability(Material material, int durability) {
        if (oldItemStackSupport) {
            try {
                return (ItemStack) CONSTRUCTOR_ITEM_STACK_OLD.newInstance(material, 1, (short) durability);
            } catch (Throwable t) {
                if (BetterBackpacks.getInstance().debugMode) {
                    loge("Error creating new instance for ItemStack using reflections..");
                    t.printStackTrace();
                }
                return new ItemStack(material);
            }
        }
        return new ItemStack(material);
    }

    /**
     * With the old constructor the value is cast to short, so 40000 wraps to -25536. On newer
     * servers it is set as damage when the meta is Damageable; any other item is returned
     * undamaged.
     */
    public static ItemStack createDurabilityItem(Material material, int durability) {
        if (oldItemStackSupport) {
            try {
                return (ItemStack) CONSTRUCTOR_ITEM_STACK_OLD.newInstance(material, 1, (short) durability);
            } catch (Throwable t) {
                if (BetterBackpacks.getInstance().debugMode) {
                    loge("Error creating new instance for ItemStack using reflections..");
                    t.printStackTrace();
                }
                return new ItemStack(material);
            }
        }else{
            ItemStack item = new ItemStack(material);
            ItemMeta itemMeta = item.getItemMeta();
            if (itemMeta instanceof org.bukkit.inventory.meta.Damageable) {
                ((org.bukkit.inventory.meta.Damageable) itemMeta).setDamage(durability);
                item.setItemMeta(itemMeta);
            }
            return item;
        }
    }

    /**
     * Defaults to a white glass pane when the section names no type or colour.
     */
    public static ItemStack createColored(ConfigurationSection configurationSection) {
        return createColored(configurationSection, Color.WHITE);
    }

    /**
     * The Color entry defaults to "WHITE" and Dyeable-type to "GLASS_PANE". defType and defColor
     * are handed to the lookups as their fallbacks. The metadata, write-back and Glow steps then
     * run in the same order as in createItem.
     */
    public static ItemStack createColored(ConfigurationSection configurationSection, DyeableType defType, Color defColor) {
        String color = configurationSection.getString("Color", "WHITE");

        ItemStack item = DyeableType.fromString(configurationSection.getString("Dyeable-type", "GLASS_PANE"), defType).getItemStack(Color.getByName(color, defColor));
        ItemMeta meta = item.getItemMeta();
        if (configurationSection.contains("Displayname")) meta.setDisplayName(LocalUtils.colorize(configurationSection.getString("Displayname")));
        if (configurationSection.contains("Lore")) meta.setLore(LocalUtils.colorize(configurationSection.getStringList("Lore")));
        if (configurationSection.contains("Custom-model-data") && BetterBackpacks.getInstance().getPluginUtils().isCustomModelSupported()) meta.setCustomModelData(Math.max(0, configurationSection.getInt("Custom-model-data", 0)));
        if (configurationSection.contains("Unbreakable")) setUnbreakable(meta, configurationSection.getBoolean("Unbreakable", false));
        item.setItemMeta(meta);
        if (configurationSection.contains("Glow")) item.addUnsafeEnchantment(Enchantment.LURE, 1);
        return item;
    }

    public static ItemStack createColored(ConfigurationSection configurationSection, Color defColor) {
        return createColored(configurationSection, DyeableType.GLASS_PANE, defColor);
    }

    public static String setPlaceholders(Player player, String text) {
        return papiSupport?PlaceholderAPI.setPlaceholders(player,text):text;
    }

    public static List<String> setPlaceholders(Player player, List<String> textList) {
        return papiSupport?PlaceholderAPI.setPlaceholders(player,textList):textList;
    }

    /**
     * Newer servers take the player directly; older ones get the player's name through the
     * reflective setOwner. A failure is always logged, and the stack trace is printed only in
     * debug mode.
     */
    public static void setSkullOwner(Player player, SkullMeta skullMeta) {
        if (owningPlayerSupport) {
            skullMeta.setOwningPlayer(player);
        }else {
            try {
                METHOD_SET_OWNER.invoke(skullMeta, player.getName());
            } catch (Throwable ignored) {
                LocalUtils.loge("Error setting skull meta owner using reflections. (This shouldn't happen)");
                if (BetterBackpacks.getInstance().debugMode) {
                    LocalUtils.loge("Following stacktrace is because debug mode is enabled!");
                    ignored.printStackTrace();
                }
            }
        }
    }

    /**
     * On newer servers the offline player is resolved by name first, and by UUID only if that
     * lookup throws. The old reflective path uses the name alone.
     */
    public static void setSkullOwner(String ownerName, UUID ownerUuid, SkullMeta skullMeta) {
        if (owningPlayerSupport) {
            try {
                skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(ownerName));
            }catch (Throwable t) {
                skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(ownerUuid));
            }
        }else {
            try {
                METHOD_SET_OWNER.invoke(skullMeta, ownerName);
            } catch (Throwable ignored) {
                LocalUtils.loge("Error setting skull meta owner using reflections. (This shouldn't happen)");
                if (BetterBackpacks.getInstance().debugMode) {
                    LocalUtils.loge("Following stacktrace is because debug mode is enabled!");
                    ignored.printStackTrace();
                }
            }
        }
    }

    @Nullable
    public static Location decodeLocation(String encoded) {
        if (encoded == null) return null;
        try {
            // The pipe is escaped because split takes a regular expression, in which a bare '|'
            // would match the empty string.
            String[] parts = encoded.split("\\|");
            World world = Bukkit.getWorld(parts[0]);
            if (world == null) return null;
            return new Location(world, Double.parseDouble(parts[1]),
                    Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                    Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a ProtocolLib chat packet carrying the message. When the configured protocol method
     * is 0, it writes 2 into the packet's first byte field; any other value sets the chat type to
     * GAME_INFO instead. Send failures are logged, not thrown.
     */
    public static void sendProtocolActionBar(AlonsoUtils.AlonsoPlugin plugin, Player player, String msg) {
        ProtocolManager manager = ProtocolLibrary.getProtocolManager();
        PacketContainer packet = manager.createPacket(PacketType.Play.Server.CHAT);
        packet.getChatComponents().write(0, WrappedChatComponent.fromText(msg));
        try {
            if (plugin.getPluginUtils().getActionBarProtocolMethod() == 0) {
                packet.getBytes().write(0, (byte) 2);
            } else {
                packet.getChatTypes().write(0, EnumWrappers.ChatType.GAME_INFO);
            }
            manager.sendServerPacket(player, packet);
        } catch (Exception e) {
            log(String.format("&c%s[ProtocolLib] Error sending Action Bar to %s", "[BetterBackpacks] ", player.getName()));
        }
    }

    /**
     * One packet is built and sent to every player in turn. An exception stops the remaining
     * sends, and a single message is logged for the whole batch.
     */
    public static void sendProtocolActionBar(AlonsoUtils.AlonsoPlugin plugin, Collection<Player> players, String msg) {
        ProtocolManager manager = ProtocolLibrary.getProtocolManager();
        PacketContainer packet = manager.createPacket(PacketType.Play.Server.CHAT);
        packet.getChatComponents().write(0, WrappedChatComponent.fromText(msg));
        try {
            if (plugin.getPluginUtils().getActionBarProtocolMethod() == 0) {
                packet.getBytes().write(0, (byte) 2);
            } else {
                packet.getChatTypes().write(0, EnumWrappers.ChatType.GAME_INFO);
            }
            for (Player player : players) manager.sendServerPacket(player, packet);
        } catch (Exception e) {
            log(String.format("&c%s[ProtocolLib] Error sending Action Bar to players.", "[BetterBackpacks] "));
        }
    }

    public static void sendBungeeActionBar(Player player, String msg) {
        // Legacy colour codes in msg are turned into components before sending.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(msg));
    }

    /**
     * Picks the delivery path from the configured action-bar type. Any type other than BUNGEE or
     * PROTOCOL sends msg as an ordinary chat message.
     */
    public static void sendActionBar(AlonsoUtils.AlonsoPlugin plugin, Player player, String msg) {
        if (plugin.getPluginUtils().getActionBarType() == AlonsoUtils.ActionBarType.BUNGEE) {
            sendBungeeActionBar(player, msg);
        } else if (plugin.getPluginUtils().getActionBarType() == AlonsoUtils.ActionBarType.PROTOCOL) {
            sendProtocolActionBar(plugin, player, msg);
        } else player.sendMessage(msg);
    }

    /**
     * Same dispatch as the single-player overload. The PROTOCOL path shares one packet across all
     * players.
     */
    public static void sendActionBar(AlonsoUtils.AlonsoPlugin plugin, Collection<Player> players, String msg) {
        if (plugin.getPluginUtils().getActionBarType() == AlonsoUtils.ActionBarType.BUNGEE) {
            for (Player player : players) sendBungeeActionBar(player, msg);
        } else if (plugin.getPluginUtils().getActionBarType() == AlonsoUtils.ActionBarType.PROTOCOL) {
            sendProtocolActionBar(plugin, players, msg);
        } else for (Player player : players) player.sendMessage(msg);
    }

    @Nullable
    public static String encodeLocation(Location loc) {
        if (loc == null) return null;
        try {
            return String.format("%s|%s|%s|%s|%s|%s", loc.getWorld().getName(), loc.getX(), loc.getY(),
                    loc.getZ(), loc.getYaw(), loc.getPitch());
        } catch (Exception e) {
            return null;
        }
    }

    public static void send(CommandSender sender, String text) { sender.sendMessage(colorize(text)); }

    /**
     * Scans every Material and keeps those whose exact enum name is listed. The result follows
     * enum order, holds each material once and silently drops unknown or differently-cased names.
     */
    public static Collection<Material> getMaterials(String... mats) { return Stream.of(Material.values()).filter(material -> Arrays.asList(mats).contains(material.name())).collect(Collectors.toList()); }

    /**
     * Same filter as the varargs overload, taking names from a list.
     */
    public static List<Material> getMaterials(List<String> mats) { return (List<Material>)Stream.of(Material.values()).filter(material -> mats.contains(material.name())).collect(Collectors.toList()); }

    /**
     * Points from toward to and steps one unit of that direction per iteration, running
     * ceil(distance) times. Example: distance 2.5 adds the start plus three steps, four locations,
     * the last 3 blocks out. The passed from location is moved, and its direction changed, along
     * the way.
     */
    public static List<Location> getLocationsInLine(Location from, Location to) {
        from.setDirection(to.toVector().subtract(from.toVector()));
        Vector vec = from.getDirection();
        double distance = from.distance(to);
        List<Location> locations = new ArrayList<>();
        locations.add(from.clone());
        for (int i = 0; i < distance; i++) locations.add(from.add(vec).clone());
        return locations;
    }

    /**
     * The loop counter advances by steps against the distance, so there are ceil(distance / steps)
     * iterations, and each adds a location one direction unit past the previous one. steps must be
     * positive for the loop to end.
     */
    public static List<Location> getLocationsInLine(Location from, Location to, double steps) {
        from.setDirection(to.toVector().subtract(from.toVector()));
        Vector vec = from.getDirection();
        double distance = from.distance(to);
        List<Location> locations = new ArrayList<>();
        locations.add(from.clone());
        for (double i = 0; i < distance; i += steps) locations.add(from.add(vec).clone());
        return locations;
    }

    public static String getDuration(long millis) { return getDuration(millis, false); }

    /**
     * Example 90,061,000 ms: days 1, hours 25 % 24 = 1, minutes 1501 % 60 = 1, seconds 90061 % 60
     * = 1, giving "1d 1h 1m 1s". Values over 1,439,999 ms use the hours form. Short format below
     * one minute shows only seconds; otherwise smaller values give "Mm Ss".
     */
    public static String getDuration(long millis, boolean shortFormat) {
        long seconds = millis / 1000L;
        long minutes = seconds / 60L;
        long hours = minutes / 60L;
        long days = hours / 24L;
        if (millis > 86399999L) {
            return Math.abs(days) + "d " + Math.abs(hours % 24L) + "h " + Math.abs(minutes) % 60L + "m " + Math.abs(seconds) % 60L + "s";
        }else if (millis > 1439999L) {
            return Math.abs(hours % 24L) + "h " + Math.abs(minutes) % 60L + "m " + Math.abs(seconds) % 60L + "s";
        }else if (millis > 59999L || !shortFormat) {
            return Math.abs(minutes) % 60L + "m " + Math.abs(seconds) % 60L + "s";
        }else {
            // Reports a zero-second remainder as "1s", so a 400 ms duration never prints as "0s".
            long col = Math.abs(seconds) % 60L;
            return (col <= 0L?1:col) + "s";
        }
    }

    public static String getWatchDuration(long millis) { return getWatchDuration(millis, true); }

    /**
     * With completeFormat, each field is zero-padded to two digits: 3,723,000 ms gives "01:02:03".
     * Without it the same value gives "1:2:3". The field count follows the same thresholds as
     * getDuration.
     */
    public static String getWatchDuration(long millis, boolean completeFormat) {
        long seconds = millis / 1000L;
        long minutes = seconds / 60L;
        long hours = minutes / 60L;
        long days = hours / 24L;
        if (completeFormat) {
            if (millis > 86399999L) {
                days = Math.abs(days);
                hours = Math.abs(hours % 24L);
                minutes = Math.abs(minutes % 60L);
                seconds = Math.abs(seconds % 60L);
                return (days < 10L ? ("0" + days) : Long.valueOf(days)) + ":" + ((hours < 10L) ? ("0" + hours) : Long.valueOf(hours)) + ":" +
                        ((minutes < 10L) ? ("0" + minutes) : Long.valueOf(minutes)) + ":" + ((seconds < 10L) ? ("0" + seconds) : Long.valueOf(seconds));
            }
            if (millis > 1439999L) {
                hours = Math.abs(hours % 24L);
                minutes = Math.abs(minutes % 60L);
                seconds = Math.abs(seconds % 60L);
                return ((hours < 10L) ? ("0" + hours) : Long.valueOf(hours)) + ":" +
                        ((minutes < 10L) ? ("0" + minutes) : Long.valueOf(minutes)) + ":" + ((seconds < 10L) ? ("0" + seconds) : Long.valueOf(seconds));
            }
            minutes = Math.abs(minutes) % 60L;
            seconds = Math.abs(seconds) % 60L;
            return ((minutes < 10L) ? ("0" + minutes) : Long.valueOf(minutes)) + ":" + ((seconds < 10L) ? ("0" + seconds) : Long.valueOf(seconds));
        }else {
            if (millis > 86399999L) return Math.abs(days) + ":" + Math.abs(hours % 24L) + ":" + Math.abs(minutes) % 60L + ":" + Math.abs(seconds) % 60L;
            if (millis > 1439999L) {
                return Math.abs(hours % 24L) + ":" + Math.abs(minutes) % 60L + ":" + Math.abs(seconds) % 60L;
            }
            return Math.abs(minutes) % 60L + ":" + Math.abs(seconds) % 60L;
        }
    }

    /**
     * Picks one element uniformly at random. An empty list makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public static String random(List<String> input) {
        return input.get(ThreadLocalRandom.current().nextInt(input.size()));
    }

    /**
     * Generic form of random with the same empty-list behaviour.
     */
    public static <E> E randomNbt(List<E> input) {
        return input.get(ThreadLocalRandom.current().nextInt(input.size()));
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, and the cast does nothing after
        // type erasure. The original throwable therefore propagates unchanged without being
        // declared.
        throw (T) thrown;
    }

}
