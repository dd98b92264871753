/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.entity.passive;

import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.village.MerchantRecipe;
import net.minecraft.village.MerchantRecipeList;
import net.minecraft.world.World;

public class EntityVillager extends Entity {

    public EntityVillager(World world) {
        super(world);
    }

    /** A trade definition, which adds its offers to the list. */
    public interface ITradeList {
        void func_190888_a(EntityVillager merchant, MerchantRecipeList recipes, Random random);
    }

    /** Buys a random count of an item, between the bounds, for one emerald. */
    public static class EmeraldForItems implements ITradeList {
        private final Item buying;
        private final int minimum;
        private final int maximum;

        public EmeraldForItems(Item buying, int minimum, int maximum) {
            this.buying = buying;
            this.minimum = minimum;
            this.maximum = maximum;
        }

        @Override
        public void func_190888_a(EntityVillager merchant, MerchantRecipeList recipes, Random random) {
            int count = minimum + random.nextInt(maximum - minimum + 1);
            recipes.add(new MerchantRecipe(new ItemStack(buying, count), new ItemStack(Items.field_151166_bC)));
        }
    }
}
