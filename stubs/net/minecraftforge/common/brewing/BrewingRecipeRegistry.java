/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The brewing recipes; the stand-in registers none. */
public class BrewingRecipeRegistry {
    private static final List<IBrewingRecipe> RECIPES = new ArrayList<>();

    public static List<IBrewingRecipe> getRecipes() {
        return Collections.unmodifiableList(RECIPES);
    }
}
