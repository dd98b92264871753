/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

/** The tables by name; an unknown name gives the empty table. */
public class LootTableManager {
    private static final Map<ResourceLocation, LootTable> TABLES = new HashMap<>();

    public static void register(ResourceLocation name, LootTable table) {
        TABLES.put(LootTableList.func_186375_a(name), table);
    }

    public LootTable func_186521_a(ResourceLocation name) {
        LootTable table = TABLES.get(name);
        return table == null ? LootTable.field_186464_a : table;
    }
}
