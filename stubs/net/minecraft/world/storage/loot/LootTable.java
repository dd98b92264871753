/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world.storage.loot;

import java.util.Arrays;
import java.util.List;

import net.minecraft.item.ItemStack;

/** The stacks a table may drop. */
public class LootTable {
    public static final LootTable field_186464_a = new LootTable();
    private final List<ItemStack> entries;

    public LootTable(ItemStack... entries) {
        this.entries = Arrays.asList(entries);
    }
}
