/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.nbt;

import java.util.regex.Pattern;

/** A tag; toString() is Minecraft's text form. */
public abstract class NBTBase {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    /** The tag type: 1-6 numbers, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    public abstract byte func_74732_a();

    /** A deep copy. */
    public abstract NBTBase func_74737_b();

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String key(String key) {
        return PLAIN_KEY.matcher(key).matches() ? key : quote(key);
    }
}
