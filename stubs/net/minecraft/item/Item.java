/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.init.Items;
import net.minecraft.util.NonNullList;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Item extends IForgeRegistryEntry.Impl<Item> {
    private static final Map<Block, Item> BLOCK_ITEMS = new HashMap<>();

    /** Makes the item the one that places the block. */
    public static Item registerItemBlock(Block block, Item item) {
        BLOCK_ITEMS.put(block, item);
        return item;
    }

    /** The block's item; air when it has none. */
    public static Item func_150898_a(Block block) {
        Item item = BLOCK_ITEMS.get(block);
        return item == null ? Items.field_190931_a : item;
    }

    public static int func_150891_b(Item item) {
        return ForgeRegistries.ITEMS.getID(item);
    }

    /** Adds the item's variants shown in the tab; every item shows its metadata 0 in the search tab. */
    public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> items) {
        items.add(new ItemStack(this));
    }

    /** The display name: the words of the registry path, capitalised. */
    public String func_77653_i(ItemStack stack) {
        StringBuilder name = new StringBuilder();
        for (String word : String.valueOf(getRegistryName()).replaceFirst(".*:", "").split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }
}
