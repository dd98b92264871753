/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraftforge.registries.IForgeRegistryEntry;

public interface IRecipe extends IForgeRegistryEntry<IRecipe> {
    /** The output. */
    ItemStack func_77571_b();

    NonNullList<Ingredient> func_192400_c();

    String func_193358_e();

    /** Whether the recipe is hidden from the recipe book. */
    boolean func_192399_d();
}
