/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.nbt;

import java.lang.reflect.Array;

/** A byte[] (7), int[] (11) or long[] (12) tag. */
public class NBTTagArray extends NBTBase {
    private final byte type;
    private final Object values;

    public NBTTagArray(byte type, Object values) {
        this.type = type;
        this.values = values;
    }

    public Object values() {
        return values;
    }

    @Override
    public byte func_74732_a() {
        return type;
    }

    @Override
    public NBTBase func_74737_b() {
        Object copy = Array.newInstance(values.getClass().getComponentType(), Array.getLength(values));
        System.arraycopy(values, 0, copy, 0, Array.getLength(values));
        return new NBTTagArray(type, copy);
    }

    @Override
    public String toString() {
        String kind = type == 7 ? "B" : type == 11 ? "I" : "L";
        String suffix = type == 7 ? "b" : type == 11 ? "" : "L";
        StringBuilder text = new StringBuilder("[" + kind + ";");
        for (int i = 0; i < Array.getLength(values); i++) {
            text.append(i == 0 ? "" : ",").append(Array.get(values, i)).append(suffix);
        }
        return text.append(']').toString();
    }
}
