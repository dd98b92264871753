/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.item.crafting;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/** Matches any of its stacks. */
public class Ingredient {
    private final ItemStack[] stacks;

    private Ingredient(ItemStack... stacks) {
        this.stacks = stacks;
    }

    public static Ingredient func_193367_a(Item... items) {
        ItemStack[] stacks = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) stacks[i] = new ItemStack(items[i]);
        return new Ingredient(stacks);
    }

    public ItemStack[] func_193365_a() {
        return stacks;
    }
}
