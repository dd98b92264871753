/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.enchantment;

import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Enchantment extends IForgeRegistryEntry.Impl<Enchantment> {

    /** The enchantment of the numeric id, or null. */
    public static Enchantment func_185262_c(int id) {
        return ForgeRegistries.ENCHANTMENTS.getValue(id);
    }

    public static int func_185258_b(Enchantment enchantment) {
        return ForgeRegistries.ENCHANTMENTS.getID(enchantment);
    }
}
