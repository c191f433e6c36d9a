/*
 * Packs a backpack inventory, together with its holder's tank and identifier data, into a byte
 * array, and rebuilds an inventory from such bytes. The layout is an int size, four ints for the
 * two tanks' types and levels, the identifier object, then the item records from
 * BukkitSerializers.saveItems, all written through a Bukkit object stream. Both directions log the
 * exception message and return null on any exception.
 */
package com.selnebex.betterbackpacks.utils;

import com.selnebex.betterbackpacks.others.BackpackHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class Base64Serialization {

    public static byte[] toBase64(Inventory inventory, BackpackHolder holder) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(byteArrayOutputStream);
            dataOutput.writeInt(inventory.getSize());

            int firstType = holder.getFirstTankType();
            dataOutput.writeInt(firstType);
            // A tank type of -1 stores level 0 whatever the holder reports, and the readers apply
            // the same rule again when rebuilding the holder.
            dataOutput.writeInt((firstType == -1 ? 0 : holder.getFirstTankLevel()));
            int secondType = holder.getSecondTankType();
            dataOutput.writeInt(secondType);
            dataOutput.writeInt((secondType == -1 ? 0 : holder.getSecondTankLevel()));
            // fromBase64 casts this object back to String, so the stored identifier must be a
            // String for loading to succeed.
            dataOutput.writeObject(holder.getBackpackUUID());

            BukkitSerializers.saveItems(inventory.getContents(), dataOutput);

            // Flushing pushes the object stream's buffered bytes into the byte array before it is
            // copied out; without it the tail of the data could be missing.
            dataOutput.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception ex) {
            LocalUtils.logp("Error saving backpack: "+ex.getMessage());
            return null;
        }
    }

    public static Inventory fromBase64(byte[] bytes, UUID backpackOwnerUUID, String backpackTitle, int holderValue) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(byteArrayInputStream);

            // Fields are read in exactly the order toBase64 wrote them, and the stored size
            // becomes the new inventory's slot count.
            int size = dataInput.readInt();

            int firstType = dataInput.readInt();
            int firstLevel = dataInput.readInt();
            int secondType = dataInput.readInt();
            int secondLevel = dataInput.readInt();
            String uuid_str = (String) dataInput.readObject();

            // The holder combines the passed owner and holderValue with the stored identifier and
            // tank data, zeroing a level whose type is -1.
            Inventory backpack = Bukkit.getServer().createInventory(new BackpackHolder(backpackOwnerUUID, uuid_str, firstType, (firstType == -1 ? 0 : firstLevel), secondType, (secondType == -1 ? 0 : secondLevel), holderValue), size, LocalUtils.fixInventoryTitle(backpackTitle));

            // The array length comes from the stored count byte, independently of the inventory
            // size read above.
            ItemStack[] extraItems = BukkitSerializers.loadItems(dataInput);
            backpack.setContents(extraItems);
            return backpack;
        } catch (Exception ex) {
            LocalUtils.logp("Error loading backpack: "+ex.getMessage());
            return null;
        }
    }

    /**
     * Same as the other overload, but the stored size is ignored and size is taken as rows: size 3
     * gives a 27-slot inventory.
     */
    public static Inventory fromBase64(byte[] bytes, UUID backpackOwnerUUID, String backpackTitle, int size, int holderValue) {
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(byteArrayInputStream);

            // Read only to step past the stored size so that the tank fields line up.
            dataInput.readInt();

            int firstType = dataInput.readInt();
            int firstLevel = dataInput.readInt();
            int secondType = dataInput.readInt();
            int secondLevel = dataInput.readInt();
            String uuid_str = (String) dataInput.readObject();

            Inventory backpack = Bukkit.getServer().createInventory(new BackpackHolder(backpackOwnerUUID, uuid_str, firstType, (firstType == -1 ? 0 : firstLevel), secondType, (secondType == -1 ? 0 : secondLevel), holderValue), (size * 9), LocalUtils.fixInventoryTitle(backpackTitle));

            ItemStack[] extraItems = BukkitSerializers.loadItems(dataInput);
            backpack.setContents(extraItems);
            return backpack;
        } catch (Exception ex) {
            LocalUtils.logp("Error loading backpack: "+ex.getMessage());
            return null;
        }
    }
}
