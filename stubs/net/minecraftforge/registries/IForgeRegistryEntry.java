/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistryEntry<V> {
    V setRegistryName(ResourceLocation name);

    ResourceLocation getRegistryName();

    /** An entry that keeps the name it is registered under. */
    class Impl<V> implements IForgeRegistryEntry<V> {
        private ResourceLocation registryName;

        @Override
        @SuppressWarnings("unchecked")
        public V setRegistryName(ResourceLocation name) {
            registryName = name;
            return (V) this;
        }

        @Override
        public ResourceLocation getRegistryName() {
            return registryName;
        }
    }
}
