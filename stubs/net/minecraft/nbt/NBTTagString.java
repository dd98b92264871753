/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {
    private final String value;

    public NBTTagString(String value) {
        this.value = value;
    }

    public String func_150285_a_() {
        return value;
    }

    @Override
    public byte func_74732_a() {
        return 8;
    }

    @Override
    public NBTBase func_74737_b() {
        return this;
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
