/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.common.brewing;

/** A brewing-stand recipe. */
public interface IBrewingRecipe {
}
