/*
 * Converts Bukkit ItemStacks to and from a compact binary stream by reaching Minecraft server
 * internals through reflection. The static initializer resolves everything once: the NBT compound
 * class, the compressed NBT read and write methods, the server ItemStack class, and the
 * CraftItemStack copy methods. It picks package names by server version, and the class fails to
 * initialize if any required lookup fails. saveItem turns a Bukkit item into a server item, saves
 * it into a new compound, and writes that compound after a one-byte presence flag; loadItem
 * reverses these steps. saveItems and loadItems put the array length in front as a single byte.
 */
package com.selnebex.betterbackpacks.utils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class BukkitSerializers {
    private static final String ERR_NBT_LOAD = "Failed to find a load method in NBTCompressedStreamTools";
    private static final String ERR_NBT_SAVE = "Failed to find a save method in NBTCompressedStreamTools";

    private static final Constructor<?> CONSTRUCTOR_NBT;
    private static final Method METHOD_NBT_SAVE;
    private static Method METHOD_NBT_LOAD_DATAINPUT;
    private static final Method METHOD_NBT_LOAD_DATAINPUTSTREAM;

    private static final Class<?> CLASS_ITEM;
    protected static final Class<?> CLASS_CRAFT_ITEM;

    private static final Constructor<?> CONSTRUCTOR_ITEM;
    private static final Method METHOD_ITEM_CREATE;
    private static final Method METHOD_ITEM_TO;
    private static final Method METHOD_ITEM_FROM;
    private static Method METHOD_ITEM_SAVE;
    private static boolean NEW_NMS;

    private static final String nms = "net.minecraft.server.%s.%s";
    private static final String cb = "org.bukkit.craftbukkit.%s.%s";
    /**
     * Takes the fourth dot-separated segment of the server class name, which is the version
     * package such as v1_8_R3 in org.bukkit.craftbukkit.v1_8_R3.CraftServer. It is filled into
     * both the nms and cb formats.
     */
    private static final String version = Bukkit.getServer().getClass().getName().split("\\.")[3];

    static {
        try {
            // NEW_NMS has to be set before the first getNmsClass call, because that flag decides
            // whether the versioned package or the given unversioned package is used.
            NEW_NMS = AlonsoUtils.serverVersion.isNewerEqualThanV1_17();
            if(NEW_NMS) {
                LocalUtils.logp("1.17.x or newer was detected! Attempting to use new nms style. Please report bugs");
                LocalUtils.logp("if any in our discord server. Join us on https://support.example/discord");
            }

            Class nmsClass = getNmsClass(version, "NBTTagCompound","net.minecraft.nbt");

            CONSTRUCTOR_NBT = nmsClass.getConstructor();
            CONSTRUCTOR_NBT.setAccessible(true);

            Method save = null, loadStream = null, loadInput = null;
            // Methods are classified by signature alone: two parameters ending in DataOutput mark
            // the writer, and a single DataInputStream or DataInput parameter marks a reader. If
            // several methods match one shape, the last one iterated wins.
            for(Method method : getNmsClass(version, "NBTCompressedStreamTools","net.minecraft.nbt").getDeclaredMethods()) {
                Class<?>[] args = method.getParameterTypes();
                if(args.length == 2 && args[1] == DataOutput.class) {
                    save = method;
                } else if(args.length == 1 && args[0] == DataInputStream.class) {
                    loadStream = method;
                } else if(args.length == 1 && args[0] == DataInput.class) {
                    loadInput = method;
                }
            }
            METHOD_NBT_SAVE = save;
            if(METHOD_NBT_SAVE  == null)
                throw new IllegalStateException(ERR_NBT_SAVE);
            METHOD_NBT_LOAD_DATAINPUTSTREAM = loadStream;
            // The DataInputStream reader is preferred and the DataInput one is only a fallback.
            // Exactly one of the two load fields ends up non-null, and loadNBT relies on that.
            if(METHOD_NBT_LOAD_DATAINPUTSTREAM == null) {
                METHOD_NBT_LOAD_DATAINPUT = loadInput;
                if(METHOD_NBT_LOAD_DATAINPUT == null)
                    throw new IllegalStateException(ERR_NBT_LOAD);
                METHOD_NBT_LOAD_DATAINPUT.setAccessible(true);
            } else {
                METHOD_NBT_LOAD_DATAINPUTSTREAM.setAccessible(true);
                METHOD_NBT_LOAD_DATAINPUT = null;
            }

            METHOD_NBT_SAVE.setAccessible(true);

            CLASS_ITEM = getNmsClass(version, "ItemStack","net.minecraft.world.item");
            CLASS_CRAFT_ITEM = getOcbClass(version, "inventory.CraftItemStack");

            METHOD_ITEM_FROM = CLASS_CRAFT_ITEM.getDeclaredMethod("asBukkitCopy", CLASS_ITEM);
            METHOD_ITEM_TO = CLASS_CRAFT_ITEM.getDeclaredMethod("asNMSCopy", ItemStack.class);


            // An NMS ItemStack is built either by a constructor or by a static factory taking an NBTTagCompound
            Constructor constructor = null; Method creator = null;
            try {
                // Lookup order is the constructor, then createStack, then a. If all three fail,
                // the last NoSuchMethodException reaches the outer catch. Otherwise exactly one of
                // CONSTRUCTOR_ITEM and METHOD_ITEM_CREATE is non-null, which loadItem checks.
                constructor = CLASS_ITEM.getConstructor(nmsClass);
            } catch(Throwable ex) {
                try {
                    creator = CLASS_ITEM.getDeclaredMethod("createStack", nmsClass);
                } catch (Throwable ex2) {
                    creator = CLASS_ITEM.getDeclaredMethod("a", nmsClass);
                }
            }
            CONSTRUCTOR_ITEM = constructor;
            METHOD_ITEM_CREATE = creator;

            try {
                // The instance method that writes an item into a compound gets the same fallback:
                // save first, then b.
                METHOD_ITEM_SAVE = CLASS_ITEM.getDeclaredMethod("save", nmsClass);
            } catch (Throwable ex) {
                METHOD_ITEM_SAVE = CLASS_ITEM.getDeclaredMethod("b", nmsClass);
            }
            METHOD_ITEM_SAVE.setAccessible(true);
            LocalUtils.logp("Successfully initialized reflections!");
        } catch(Throwable e) {
            LocalUtils.logp("Reflections failed! This plugin is for 1.8.8 and newer versions.");
            LocalUtils.logp("If you are using a recently released minecraft version not listed in 'Tested versions'");
            LocalUtils.logp("please be patient. The developer has a lot of plugins to update when new minecraft versions");
            LocalUtils.logp("are released. NMS issues are really hard to fix sometimes, so please be patient.");
            // Rethrowing makes the class fail to initialize, so any later use of it in this JVM
            // fails with NoClassDefFoundError.
            throw new IllegalStateException("Could not initialize reflection!", e);
        }
    }

    /**
     * Calling this early makes reflection failures appear at that point rather than at the first
     * serialization.
     */
    public static void load() {
        // Dummy load method, just to call the static initializer
    }

    private static Class<?> getOcbClass(String version,String name) throws ClassNotFoundException {
        return Class.forName(String.format(cb, version, name));
    }

    private static Class<?> getNmsClass(String version,String name,String prefix) throws ClassNotFoundException {
        if(NEW_NMS) {
            // From 1.17 on, a class is looked up under the given package with no version segment,
            // for example net.minecraft.nbt.NBTTagCompound. Before that, every class lives in
            // net.minecraft.server.<version>.
            return Class.forName(prefix+"."+name);
        } else {
            return Class.forName(String.format(nms, version, name));
        }
    }

    // NBT

    public static Object createNBTTagCompound() throws IllegalAccessException, InstantiationException, InvocationTargetException {
        return CONSTRUCTOR_NBT.newInstance();
    }

    public static void saveNBT(OutputStream out, Object compound) throws IllegalAccessException, InvocationTargetException {
        // The reflected writer is static, hence the null receiver. The compound goes first and the
        // stream second, matching the two-parameter shape picked in the initializer.
        METHOD_NBT_SAVE.invoke(null, compound, new DataOutputStream(out));
    }

    public static Object loadNBT(InputStream in) throws IllegalAccessException, InvocationTargetException {
        // Only the DataInput variant is handed the raw stream; the DataInputStream variant needs
        // the wrapper.
        return METHOD_NBT_LOAD_DATAINPUTSTREAM == null ?
                METHOD_NBT_LOAD_DATAINPUT.invoke(null, in) :
                METHOD_NBT_LOAD_DATAINPUTSTREAM.invoke(null, new DataInputStream(in));
    }

    // Item

    public static Object itemFromBukkit(ItemStack item) throws IllegalAccessException, InvocationTargetException {
        return METHOD_ITEM_TO.invoke(null, item);
    }

    public static ItemStack itemToBukkit(Object item) throws IllegalAccessException, InvocationTargetException {
        return (ItemStack) METHOD_ITEM_FROM.invoke(null, item);
    }

    public static void saveItems(ItemStack[] items, OutputStream out) throws IOException {
        // The count takes one byte: OutputStream.write keeps only the low eight bits, so only
        // lengths from 0 to 255 read back unchanged.
        out.write(items.length);
        for(ItemStack item : items)
            saveItem(item, out);
    }

    public static ItemStack[] loadItems(InputStream in) throws IOException, IllegalAccessException, InstantiationException, InvocationTargetException {
        // read() returns the count byte as 0 to 255, or -1 at end of stream, in which case the
        // array constructor throws NegativeArraySizeException.
        ItemStack[] items = new ItemStack[in.read()];
        for(int i = 0; i < items.length; i++)
            items[i] = loadItem(in);
        return items;
    }

    public static void saveItem(ItemStack item, OutputStream out) {
        try {
            // Null and AIR both become the single byte 0 with no NBT after it, and loadItem turns
            // that back into null.
            if(item == null || item.getType() == Material.AIR) {
                out.write(0);
            } else {
                out.write(1);
                // The item save method is invoked on the server copy with a fresh compound, and
                // its return value is what saveNBT writes.
                saveNBT(out, METHOD_ITEM_SAVE.invoke(itemFromBukkit(item), createNBTTagCompound()));
            }
        } catch (Throwable ex) {
            // Any failure, including checked reflection exceptions and IOException, propagates
            // unwrapped even though this method declares no exceptions.
            throw sneakyThrow(ex);
        }
    }


    public static ItemStack loadItem(InputStream in) throws IOException, IllegalAccessException, InstantiationException, InvocationTargetException {
        // Any flag other than 1, including -1 at end of stream, returns null without reading
        // further, which matches the 0 written for empty slots.
        if(in.read() != 1) return null;
        return itemToBukkit(CONSTRUCTOR_ITEM == null ?
                METHOD_ITEM_CREATE.invoke(null, loadNBT(in)) :
                CONSTRUCTOR_ITEM.newInstance(loadNBT(in)));
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        // The cast to T is erased and so is never checked, which throws the original throwable
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(ex).
        throw (T)ex;
    }
}
