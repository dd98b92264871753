/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named tags in insertion order. Missing keys read as 0, "", empty arrays and empty lists. */
public class NBTTagCompound extends NBTBase {
    /**
     * Vanilla keeps the tags in a HashMap, so its key set and its text form follow hash order,
     * while this stub keeps insertion order.
     */
    private final Map<String, NBTBase> tags = new LinkedHashMap<>();

    /** Whether the key holds a tag of the type; 99 is any number. */
    public boolean func_150297_b(String key, int type) {
        NBTBase tag = tags.get(key);
        return tag != null && (tag.func_74732_a() == type || type == 99 && tag instanceof NBTPrimitive);
    }

    public NBTTagCompound func_74775_l(String key) {
        return func_150297_b(key, 10) ? (NBTTagCompound) tags.get(key) : new NBTTagCompound();
    }

    public NBTTagList func_150295_c(String key, int elementType) {
        if (func_150297_b(key, 9)) {
            NBTTagList list = (NBTTagList) tags.get(key);
            if (list.func_74745_c() == 0 || list.elementType() == elementType) return list;
        }
        return new NBTTagList();
    }

    public byte[] func_74770_j(String key) {
        return func_150297_b(key, 7) ? (byte[]) ((NBTTagArray) tags.get(key)).values() : new byte[0];
    }

    public String func_74779_i(String key) {
        return func_150297_b(key, 8) ? ((NBTTagString) tags.get(key)).func_150285_a_() : "";
    }

    public int func_74762_e(String key) {
        return number(key).intValue();
    }

    public short func_74765_d(String key) {
        return number(key).shortValue();
    }

    public boolean func_74767_n(String key) {
        return number(key).byteValue() != 0;
    }

    private Number number(String key) {
        return func_150297_b(key, 99) ? ((NBTPrimitive) tags.get(key)).value() : 0;
    }

    public Set<String> func_150296_c() {
        return tags.keySet();
    }

    public NBTBase func_74781_a(String key) {
        return tags.get(key);
    }

    public void func_74777_a(String key, short value) {
        tags.put(key, new NBTPrimitive((byte) 2, value));
    }

    public void func_74768_a(String key, int value) {
        tags.put(key, new NBTPrimitive((byte) 3, value));
    }

    public void func_74778_a(String key, String value) {
        tags.put(key, new NBTTagString(value));
    }

    public void func_74782_a(String key, NBTBase tag) {
        tags.put(key, tag);
    }

    public void func_82580_o(String key) {
        tags.remove(key);
    }

    @Override
    public byte func_74732_a() {
        return 10;
    }

    @Override
    public NBTTagCompound func_74737_b() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> entry : tags.entrySet()) {
            copy.tags.put(entry.getKey(), entry.getValue().func_74737_b());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> entry : tags.entrySet()) {
            text.append(text.length() == 1 ? "" : ",").append(key(entry.getKey())).append(':').append(entry.getValue());
        }
        return text.append('}').toString();
    }
}
