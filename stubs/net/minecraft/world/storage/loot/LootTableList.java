/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world.storage.loot;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.ResourceLocation;

/** The names of the registered loot tables. */
public class LootTableList {
    private static final Set<ResourceLocation> LOOT_TABLES = new HashSet<>();

    public static ResourceLocation func_186375_a(ResourceLocation name) {
        LOOT_TABLES.add(name);
        return name;
    }
}
