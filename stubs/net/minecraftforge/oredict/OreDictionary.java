/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.oredict;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

/** Stacks under shared ore names. */
public class OreDictionary {
    private static final Map<String, NonNullList<ItemStack>> ORES = new TreeMap<>();

    public static void registerOre(String name, ItemStack stack) {
        getOres(name, true).add(stack);
    }

    public static String[] getOreNames() {
        return ORES.keySet().toArray(new String[0]);
    }

    /** The name's stacks; an unknown name gives an empty list, kept only when asked to create it. */
    public static NonNullList<ItemStack> getOres(String name, boolean alwaysCreateEntry) {
        NonNullList<ItemStack> stacks = ORES.get(name);
        if (stacks == null) {
            stacks = NonNullList.func_191196_a();
            if (alwaysCreateEntry) ORES.put(name, stacks);
        }
        return stacks;
    }
}
