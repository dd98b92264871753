/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.block;

import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Block extends IForgeRegistryEntry.Impl<Block> {

    /** The numeric id, as saved in pre-flattening chunks. */
    public static int func_149682_b(Block block) {
        return ForgeRegistries.BLOCKS.getID(block);
    }
}
