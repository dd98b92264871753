/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.common.crafting;

import net.minecraft.item.crafting.IRecipe;

public interface IShapedRecipe extends IRecipe {
    int getRecipeWidth();

    int getRecipeHeight();
}
