/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.init;

import net.minecraft.enchantment.Enchantment;

/** The vanilla enchantments that code names; Bootstrap registers them. */
public class Enchantments {
    public static final Enchantment field_180310_c = new Enchantment();
}
