/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.nbt;

/** A numeric tag: byte (1), short (2), int (3), long (4), float (5) or double (6). */
public class NBTPrimitive extends NBTBase {
    private static final String SUFFIXES = " bs Lfd";
    private final byte type;
    private final Number value;

    public NBTPrimitive(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    public Number value() {
        return value;
    }

    @Override
    public byte func_74732_a() {
        return type;
    }

    @Override
    public NBTBase func_74737_b() {
        return this;
    }

    @Override
    public String toString() {
        return value + SUFFIXES.substring(type, type + 1).trim();
    }
}
