/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.entity;

import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraft.util.ResourceLocation;

public class EntityList {

    /** The registry key of the entity's class, or null. */
    public static ResourceLocation func_191301_a(Entity entity) {
        for (EntityEntry entry : ForgeRegistries.ENTITIES) {
            if (entry.getEntityClass() == entity.getClass()) return entry.getRegistryName();
        }
        return null;
    }
}
