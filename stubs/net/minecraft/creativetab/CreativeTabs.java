/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.creativetab;

public class CreativeTabs {
    /** The search tab, which lists every item. */
    public static final CreativeTabs field_78027_g = new CreativeTabs();
}
