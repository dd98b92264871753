/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world.gen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.chunk.Chunk;

/** The world's loaded chunks; the stand-in loads none. */
public class ChunkProviderServer {
    private final List<Chunk> loaded = new ArrayList<>();

    public Collection<Chunk> func_189548_a() {
        return loaded;
    }
}
