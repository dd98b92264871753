/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ClassInheritanceMultiMap;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

/** A loaded 16-block column: sections, tile entities and entities. */
public class Chunk {
    public final int field_76635_g;
    public final int field_76647_h;
    private final ExtendedBlockStorage[] sections = new ExtendedBlockStorage[16];
    private final Map<BlockPos, TileEntity> tiles = new HashMap<>();
    @SuppressWarnings("unchecked")
    private final ClassInheritanceMultiMap<Entity>[] entities = new ClassInheritanceMultiMap[16];

    public Chunk(int x, int z) {
        this.field_76635_g = x;
        this.field_76647_h = z;
        for (int i = 0; i < entities.length; i++) entities[i] = new ClassInheritanceMultiMap<>();
    }

    public ExtendedBlockStorage[] func_76587_i() {
        return sections;
    }

    public Map<BlockPos, TileEntity> func_177434_r() {
        return tiles;
    }

    public ClassInheritanceMultiMap<Entity>[] func_177429_s() {
        return entities;
    }
}
