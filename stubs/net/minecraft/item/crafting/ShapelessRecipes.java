/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraftforge.registries.IForgeRegistryEntry;

/** Ingredients in any arrangement. */
public class ShapelessRecipes extends IForgeRegistryEntry.Impl<IRecipe> implements IRecipe {
    private final String group;
    private final ItemStack output;
    private final NonNullList<Ingredient> ingredients;

    public ShapelessRecipes(String group, ItemStack output, NonNullList<Ingredient> ingredients) {
        this.group = group;
        this.output = output;
        this.ingredients = ingredients;
    }

    @Override
    public ItemStack func_77571_b() {
        return output;
    }

    @Override
    public NonNullList<Ingredient> func_192400_c() {
        return ingredients;
    }

    @Override
    public String func_193358_e() {
        return group;
    }

    @Override
    public boolean func_192399_d() {
        return false;
    }
}
