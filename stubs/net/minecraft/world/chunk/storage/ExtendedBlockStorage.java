/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world.chunk.storage;

import net.minecraft.block.state.IBlockState;

/** A 16x16x16 section of block states; null stands for air. */
public class ExtendedBlockStorage {
    private final IBlockState[] states = new IBlockState[4096];

    public boolean func_76663_a() {
        for (IBlockState state : states) {
            if (state != null) return false;
        }
        return true;
    }

    public IBlockState func_177485_a(int x, int y, int z) {
        return states[y << 8 | z << 4 | x];
    }
}
