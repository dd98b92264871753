/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.potion;

import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Potion extends IForgeRegistryEntry.Impl<Potion> {

    public static Potion func_188412_a(int id) {
        return ForgeRegistries.POTIONS.getValue(id);
    }

    public static int func_188409_a(Potion potion) {
        return ForgeRegistries.POTIONS.getID(potion);
    }
}
