/*
 * Converts Bukkit item stacks to and from a byte stream by reaching server-internal item and NBT
 * classes through reflection. The static initializer resolves each constructor and method once. It
 * picks class packages from the server version, chooses among alternative method names or
 * signatures, and aborts class loading if a lookup fails. saveItems writes a one-byte count
 * followed by one record per slot. Each record is a presence byte and, when present, the item's
 * NBT compound as written by the resolved save method. loadItems reads the same layout back,
 * rebuilding each item from its compound as a Bukkit stack, and reflection errors are rethrown
 * unchecked.
 */
package com.selnebex.betterbackpacks.utils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class BukkitSerializers {

    private static final String ERR_NBT_LOAD = "Failed to find a load method in NBTCompressedStreamTools";
    private static final String ERR_NBT_SAVE = "Failed to find a save method in NBTCompressedStreamTools";

    //get NBTTagCompound
    private static final Constructor<?> CONSTRUCTOR_NBT;
    //get NBTCompressedStreamTools
    private static final Method METHOD_NBT_SAVE;
    /**
     * Set only when no load method taking a DataInputStream exists; after initialization exactly
     * one of the two load fields is non-null, and loadNBT branches on that.
     */
    private static Method METHOD_NBT_LOAD_DATAINPUT;
    private static final Method METHOD_NBT_LOAD_DATAINPUTSTREAM;

    //get ItemStack
    private static final Class<?> CLASS_ITEM;
    protected static final Class<?> CLASS_CRAFT_ITEM;
    /**
     * After initialization exactly one of CONSTRUCTOR_ITEM and METHOD_ITEM_CREATE is non-null, and
     * loadItem uses whichever one is set.
     */
    private static final Constructor<?> CONSTRUCTOR_ITEM;
    private static final Method METHOD_ITEM_CREATE;
    private static final Method METHOD_ITEM_TO;
    private static final Method METHOD_ITEM_FROM;
    private static Method METHOD_ITEM_SAVE;

    private static boolean NEW_NMS = false;

    private static final String nms = "net.minecraft.server.%s.%s";
    private static final String cb = "org.bukkit.craftbukkit.%s.%s";
    /**
     * Takes the fourth dot-separated segment of the server implementation class name; for a name
     * shaped org.bukkit.craftbukkit.<pkg>.CraftServer this yields <pkg>, which fills the first
     * slot of the nms and cb patterns.
     */
    private static final String version = Bukkit.getServer().getClass().getName().split("\\.")[3];

    static {
        Constructor<?> construcNBT;
        Method methodNBTSave, methodNBTLoadDataInput, methodNBTLoadDataInDataInputStream;
        Constructor<?> construcItem = null; Method methodItemCreate = null;

        try
        {
            // NEW_NMS must be set before the first getNmsClass call, because that method reads it
            // to choose between the versioned package pattern and the package passed in.
            NEW_NMS = AlonsoUtils.serverVersion.isNewerEqualThanV1_17();
            if(NEW_NMS) {
                LocalUtils.logp("1.17.x or newer was detected! Attempting to use new nms style. Please report bugs");
                LocalUtils.logp("if any in our discord server. Join us on https://selnebex.com/discord");
            }

            Class<?> classNBTTagCompound = getNmsClass(version, "NBTTagCompound", "net.minecraft.nbt");
            construcNBT = classNBTTagCompound.getConstructor();
            construcNBT.setAccessible(true);

            Class<?> classNBTTool = getNmsClass(version, "NBTCompressedStreamTools", "net.minecraft.nbt");
            Method methodSave = null;
            Method methodLoadStream = null;
            Method methodLoadInput = null;
            // Classifies declared methods by signature alone: two parameters ending in DataOutput
            // count as save, and one DataInputStream or one DataInput parameter counts as load; if
            // several methods share a shape, the last one iterated wins.
            for (Method method : classNBTTool.getDeclaredMethods())
            {
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 2 && params[1] == DataOutput.class)
                {
                    methodSave = method;
                }
                else if (params.length == 1 && params[0] == DataInputStream.class)
                {
                    methodLoadStream = method;
                }
                else if (params.length == 1 && params[0] == DataInput.class)
                {
                    methodLoadInput = method;
                }
            }
            methodNBTSave = methodSave;
            if (methodSave == null)
            {
                throw new IllegalStateException(ERR_NBT_SAVE);
            }

            // The DataInputStream loader is preferred; the DataInput loader is used only when the
            // first is absent, and initialization fails if neither exists.
            methodNBTLoadDataInDataInputStream = methodLoadStream;
            if (methodLoadStream == null)
            {
                methodNBTLoadDataInput = methodLoadInput;
                if (methodLoadInput == null)
                {
                    throw new IllegalStateException(ERR_NBT_LOAD);
                }
                methodNBTLoadDataInput.setAccessible(true);
            }
            else
            {
                methodNBTLoadDataInDataInputStream.setAccessible(true);
                methodNBTLoadDataInput = null;
            }
            methodNBTSave.setAccessible(true);

            CLASS_ITEM = getNmsClass(version, "ItemStack", "net.minecraft.world.item");
            CLASS_CRAFT_ITEM = getOcbClass(version, "inventory.CraftItemStack");

            METHOD_ITEM_FROM = CLASS_CRAFT_ITEM.getDeclaredMethod("asBukkitCopy", CLASS_ITEM);
            METHOD_ITEM_TO = CLASS_CRAFT_ITEM.getDeclaredMethod("asNMSCopy", ItemStack.class);

            // Prefer the NBT constructor, otherwise fall back to a static factory method
            try
            {
                // Lookup order is the public constructor taking a compound, then a declared
                // createStack method, then a declared method named a; if the last lookup also
                // throws, that exception reaches the outer catch.
                construcItem = CLASS_ITEM.getConstructor(classNBTTagCompound);
            }
            catch (Throwable e)
            {
                try
                {
                    methodItemCreate = CLASS_ITEM.getDeclaredMethod("createStack", classNBTTagCompound);
                }
                catch (Throwable e2)
                {
                    methodItemCreate = CLASS_ITEM.getDeclaredMethod("a", classNBTTagCompound);
                }
            }

            CONSTRUCTOR_ITEM = construcItem;
            METHOD_ITEM_CREATE = methodItemCreate;

            try
            {
                // The same fallback pattern applies to writing an item into a compound: save is
                // tried first, then a method named b.
                METHOD_ITEM_SAVE = CLASS_ITEM.getDeclaredMethod("save", classNBTTagCompound);
            }
            catch (Throwable e)
            {
                METHOD_ITEM_SAVE = CLASS_ITEM.getDeclaredMethod("b", classNBTTagCompound);
            }
            METHOD_ITEM_SAVE.setAccessible(true);

            CONSTRUCTOR_NBT = construcNBT;
            METHOD_NBT_SAVE = methodNBTSave;
            METHOD_NBT_LOAD_DATAINPUT = methodNBTLoadDataInput;
            METHOD_NBT_LOAD_DATAINPUTSTREAM = methodNBTLoadDataInDataInputStream;

            LocalUtils.logp("Successfully initialized reflections!");
        }
        catch (Throwable e)
        {
            // Any lookup failure is logged and rethrown from the static initializer, so the class
            // fails to initialize and later uses of it fail too.
            LocalUtils.logp("Reflections failed! This plugin is for 1.8.8 and newer versions.");
            LocalUtils.logp("If you are using a recently released minecraft version not listed in 'Tested versions'");
            LocalUtils.logp("please be patient. The developer has a lot of plugins to update when new minecraft versions");
            LocalUtils.logp("are released. NMS issues are really hard to fix sometimes, so please be patient.");
            throw new IllegalStateException("Could not initialize reflection!", e);
        }
    }

    private static Class<?> getOcbClass(String version, String className)
    {
        try
        {
            return Class.forName(String.format(cb, version, className));
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    private static Class<?> getNmsClass(String version, String className, String newNMSPackage)
    {
        try
        {
            // With NEW_NMS, NBTTagCompound resolves as net.minecraft.nbt.NBTTagCompound; otherwise
            // it resolves as net.minecraft.server.<pkg>.NBTTagCompound using the extracted version
            // segment.
            return NEW_NMS ? Class.forName(newNMSPackage+"."+className) : Class.forName(String.format(nms, version, className));
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static Object createNBTTagCompound()
    {
        try
        {
            // Each call returns a new compound from the cached no-arg constructor; saveItem uses
            // one per item as the target of the save call.
            return CONSTRUCTOR_NBT.newInstance();
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static void saveNBT(OutputStream out, Object nbtCompound)
    {
        try
        {
            // Static invocation with a null receiver: the compound is the first argument and the
            // wrapped stream the second, matching the two-parameter shape found during the scan.
            METHOD_NBT_SAVE.invoke(null, nbtCompound, new DataOutputStream(out));
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static Object loadNBT(InputStream in)
    {
        try
        {
            // When only the DataInput loader exists, the stream is passed unwrapped, so the
            // caller's InputStream must itself implement DataInput or the reflective call fails.
            return METHOD_NBT_LOAD_DATAINPUTSTREAM == null ? METHOD_NBT_LOAD_DATAINPUT.invoke(null, in) : METHOD_NBT_LOAD_DATAINPUTSTREAM.invoke(null, new DataInputStream(in));
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static Object itemFromBukkit(ItemStack buffer)
    {
        try
        {
            return METHOD_ITEM_TO.invoke(null, buffer);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static ItemStack itemToBukkit(Object in)
    {
        try
        {
            return (ItemStack) METHOD_ITEM_FROM.invoke(null, in);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static void saveItems(ItemStack[] items, OutputStream out)
    {
        // Write length
        try
        {
            // The count is a single byte written with OutputStream.write and read back by a single
            // in.read() in loadItems, so the two must stay paired.
            out.write(items.length);
            // Loop every item
            for (ItemStack buf : items)
            {
                saveItem(buf, out);
            }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static ItemStack[] loadItems(InputStream in)
    {
        try
        {
            // Read length
            ItemStack[] items = new ItemStack[in.read()];
            // Loop every item
            for (int i = 0; i < items.length; i++)
            {
                // Each slot consumes one record, in order; a slot whose marker is not 1 becomes
                // null.
                items[i] = loadItem(in);
            }
            return items;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static void saveItem(ItemStack buf, OutputStream out)
    {
        try
        {
            if (buf != null && buf.getType() != Material.AIR) // write 1 if the item is present and then save it into the stream
            {
                out.write(1);
                // Converts the stack to the server item type and has it save itself into a fresh
                // compound, then streams the compound returned by that call right after the marker
                // byte.
                saveNBT(out, METHOD_ITEM_SAVE.invoke(itemFromBukkit(buf), createNBTTagCompound()));
            }
            else // If no item is present, only 0 is written into the stream
            {
                out.write(0);
            }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public static ItemStack loadItem(InputStream in)
    {
        try
        {
            // A marker other than 1, including -1 at end of stream, yields null without consuming
            // further bytes; otherwise the compound is loaded and turned into a server item by the
            // resolved constructor or factory, then converted back to Bukkit.
            return in.read() != 1 ? null : itemToBukkit(CONSTRUCTOR_ITEM == null ? METHOD_ITEM_CREATE.invoke(null, loadNBT(in)) : CONSTRUCTOR_ITEM.newInstance(loadNBT(in)));
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings(value = "unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        // The cast to the type parameter is unchecked and erased, so checked exceptions escape
        // undeclared; callers write throw sneakyThrow(e) only so the compiler sees that the branch
        // ends.
        throw (T) t;
    }

    /**
     * Its empty body means calling it only forces class initialization, so reflection failures
     * surface at that call instead of at the first serialization.
     */
    public static void load() {}

}
