/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.init;

import net.minecraft.item.Item;
import net.minecraft.item.ItemEnchantedBook;

/** The vanilla items that code names; Bootstrap registers them. */
public class Items {
    public static final Item field_190931_a = new Item();
    public static final Item field_151098_aY = new Item();
    public static final Item field_151166_bC = new Item();
    public static final ItemEnchantedBook field_151134_bR = new ItemEnchantedBook();
}
