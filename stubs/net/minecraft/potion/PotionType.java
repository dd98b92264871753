/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.potion;

import net.minecraftforge.registries.IForgeRegistryEntry;

public class PotionType extends IForgeRegistryEntry.Impl<PotionType> {
}
