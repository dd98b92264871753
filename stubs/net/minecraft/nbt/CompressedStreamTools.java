/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.IntArrayBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.LongArrayBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

/** Reads NBT files and streams; the parsing is the served NBT library's. */
public class CompressedStreamTools {

    /** A gzip-compressed root compound. */
    public static NBTTagCompound func_74796_a(InputStream input) throws IOException {
        // Vanilla caps the bytes that a compressed read may take and throws past the cap, while
        // this stub reads with no size limit.
        return (NBTTagCompound) convert(BinaryTagIO.unlimitedReader().read(input, BinaryTagIO.Compression.GZIP));
    }

    /** An uncompressed root compound. */
    public static NBTTagCompound func_74794_a(DataInputStream input) throws IOException {
        return (NBTTagCompound) convert(BinaryTagIO.unlimitedReader().read((DataInput) input));
    }

    private static NBTBase convert(BinaryTag tag) {
        byte type = tag.type().id();
        if (tag instanceof CompoundBinaryTag) {
            NBTTagCompound compound = new NBTTagCompound();
            for (Map.Entry<String, ? extends BinaryTag> entry : (CompoundBinaryTag) tag) {
                compound.func_74782_a(entry.getKey(), convert(entry.getValue()));
            }
            return compound;
        }
        if (tag instanceof ListBinaryTag) {
            NBTTagList list = new NBTTagList();
            for (BinaryTag element : (ListBinaryTag) tag) list.func_74742_a(convert(element));
            return list;
        }
        if (tag instanceof StringBinaryTag) return new NBTTagString(((StringBinaryTag) tag).value());
        if (tag instanceof ByteArrayBinaryTag) return new NBTTagArray(type, ((ByteArrayBinaryTag) tag).value());
        if (tag instanceof IntArrayBinaryTag) return new NBTTagArray(type, ((IntArrayBinaryTag) tag).value());
        if (tag instanceof LongArrayBinaryTag) return new NBTTagArray(type, ((LongArrayBinaryTag) tag).value());
        NumberBinaryTag number = (NumberBinaryTag) tag;
        Number[] values = { number.byteValue(), number.shortValue(), number.intValue(),
                number.longValue(), number.floatValue(), number.doubleValue() };
        return new NBTPrimitive(type, values[type - 1]);
    }
}
