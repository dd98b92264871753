/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.item.crafting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.item.ItemStack;

/** Smelting inputs with their outputs and the experience each output gives. */
public class FurnaceRecipes {
    private static final FurnaceRecipes INSTANCE = new FurnaceRecipes();
    private final Map<ItemStack, ItemStack> smelting = new LinkedHashMap<>();
    private final Map<ItemStack, Float> experience = new LinkedHashMap<>();

    public static FurnaceRecipes func_77602_a() {
        return INSTANCE;
    }

    public void func_151394_a(ItemStack input, ItemStack output, float experience) {
        smelting.put(input, output);
        this.experience.put(output, experience);
    }

    public Map<ItemStack, ItemStack> func_77599_b() {
        return Collections.unmodifiableMap(smelting);
    }

    /** The experience of the output's item and metadata; 0 when no recipe makes it. */
    public float func_151398_b(ItemStack output) {
        for (Map.Entry<ItemStack, Float> entry : experience.entrySet()) {
            if (entry.getKey().func_77973_b() == output.func_77973_b()
                    && entry.getKey().func_77960_j() == output.func_77960_j()) return entry.getValue();
        }
        return 0f;
    }
}
