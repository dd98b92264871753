/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type. */
public class NBTTagList extends NBTBase {
    private final List<NBTBase> tags = new ArrayList<>();
    private byte elementType;

    public int func_74745_c() {
        return tags.size();
    }

    /** The compound at the index, or a new empty one. */
    public NBTTagCompound func_150305_b(int index) {
        NBTBase tag = index >= 0 && index < tags.size() ? tags.get(index) : null;
        return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    public NBTBase func_179238_g(int index) {
        return tags.get(index);
    }

    public void func_74742_a(NBTBase tag) {
        if (tags.isEmpty()) elementType = tag.func_74732_a();
        tags.add(tag);
    }

    public int elementType() {
        return elementType;
    }

    @Override
    public byte func_74732_a() {
        return 9;
    }

    @Override
    public NBTBase func_74737_b() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase tag : tags) copy.func_74742_a(tag.func_74737_b());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[");
        for (NBTBase tag : tags) text.append(text.length() == 1 ? "" : ",").append(tag);
        return text.append(']').toString();
    }
}
