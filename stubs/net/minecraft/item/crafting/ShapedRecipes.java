/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.registries.IForgeRegistryEntry;

/** A width by height grid of ingredients, row by row. */
public class ShapedRecipes extends IForgeRegistryEntry.Impl<IRecipe> implements IShapedRecipe {
    private final String group;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack output;

    /**
     * Unlike vanilla, this stub has no matching against a crafting grid and no crafting result; it
     * only reports the recipe's parts.
     */
    public ShapedRecipes(String group, int width, int height, NonNullList<Ingredient> ingredients, ItemStack output) {
        this.group = group;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.output = output;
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

    @Override
    public int getRecipeWidth() {
        return width;
    }

    @Override
    public int getRecipeHeight() {
        return height;
    }
}
