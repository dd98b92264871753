/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fluids;

import net.minecraft.block.Block;

public class Fluid {
    private final String name;
    private final Block block;

    public Fluid(String name, Block block) {
        this.name = name;
        this.block = block;
    }

    public String getName() {
        return name;
    }

    /** The fluid's block, or null. */
    public Block getBlock() {
        return block;
    }
}
