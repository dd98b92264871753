/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.village;

import net.minecraft.item.ItemStack;

public class MerchantRecipe {
    private final ItemStack buying;
    private final ItemStack selling;

    public MerchantRecipe(ItemStack buying, ItemStack selling) {
        this.buying = buying;
        this.selling = selling;
    }
}
