// Stand-in for the server internals (net.minecraft.nbt.NBTCompressedStreamTools): writes and reads a compound in
// the binary NBT format. Only these two static methods are declared, in the shapes the plug-in looks up by
// parameter type (save: (compound, DataOutput); load: (DataInputStream)).
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

public final class NBTCompressedStreamTools {
    private NBTCompressedStreamTools() {
    }

    public static void a(NBTTagCompound compound, DataOutput out) throws IOException {
        compound.write(out);
    }

    public static NBTTagCompound a(DataInputStream in) throws IOException {
        return NBTTagCompound.read(in);
    }
}
