/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world.biome;

import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Biome extends IForgeRegistryEntry.Impl<Biome> {

    /** The biome of the numeric id, as saved in chunk columns, or null. */
    public static Biome func_150568_d(int id) {
        return ForgeRegistries.BIOMES.getValue(id);
    }

    public static int func_185362_a(Biome biome) {
        return ForgeRegistries.BIOMES.getID(biome);
    }
}
