/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world;

import net.minecraft.world.gen.ChunkProviderServer;
import net.minecraft.world.storage.SaveHandler;
import net.minecraft.world.storage.loot.LootTableManager;

/** A dimension's world on the server. */
public class WorldServer extends World {
    private final ChunkProviderServer chunks = new ChunkProviderServer();
    private final SaveHandler saveHandler;
    private final LootTableManager lootTables = new LootTableManager();

    public WorldServer(SaveHandler saveHandler, int dimension) {
        super(new WorldProvider(dimension));
        this.saveHandler = saveHandler;
    }

    public ChunkProviderServer func_72863_F() {
        return chunks;
    }

    public SaveHandler func_72860_G() {
        return saveHandler;
    }

    public LootTableManager func_184146_ak() {
        return lootTables;
    }
}
