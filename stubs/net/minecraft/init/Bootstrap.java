/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.FurnaceRecipes;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.ShapedRecipes;
import net.minecraft.item.crafting.ShapelessRecipes;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionType;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.tileentity.TileEntityFurnace;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.storage.loot.LootTable;
import net.minecraft.world.storage.loot.LootTableManager;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.VillagerRegistry;
import net.minecraftforge.oredict.OreDictionary;

/** Registers a small part of vanilla 1.12.2's content, under vanilla's names and numeric ids. */
public class Bootstrap {
    private static boolean registered;

    /**
     * Vanilla's Bootstrap loads its crafting recipes from data files through CraftingManager,
     * while this stub builds its two recipes in code.
     */
    public static synchronized void func_151354_b() {
        if (registered) return;
        registered = true;
        for (String row : new String[] { "0 air", "1 stone", "3 dirt", "4 cobblestone", "5 planks", "9 water",
                "11 lava", "15 iron_ore", "17 log" }) {
            int id = Integer.parseInt(row.substring(0, row.indexOf(' ')));
            String name = row.substring(row.indexOf(' ') + 1);
            Block block = ForgeRegistries.BLOCKS.register(id, name, new Block());
            if (name.equals("water") || name.equals("lava")) {
                FluidRegistry.registerFluid("minecraft", new Fluid(name, block));
            } else {
                ForgeRegistries.ITEMS.register(id, name, Item.registerItemBlock(block, id == 0 ? Items.field_190931_a : new Item()));
            }
        }
        ForgeRegistries.ITEMS.register(265, "iron_ingot", new Item());
        ForgeRegistries.ITEMS.register(280, "stick", new Item());
        ForgeRegistries.ITEMS.register(296, "wheat", new Item());
        ForgeRegistries.ITEMS.register(358, "filled_map", Items.field_151098_aY);
        ForgeRegistries.ITEMS.register(388, "emerald", Items.field_151166_bC);
        ForgeRegistries.ITEMS.register(403, "enchanted_book", Items.field_151134_bR);

        ForgeRegistries.ENCHANTMENTS.register(0, "protection", Enchantments.field_180310_c);
        ForgeRegistries.ENCHANTMENTS.register(16, "sharpness", new Enchantment());
        ForgeRegistries.ENCHANTMENTS.register(32, "efficiency", new Enchantment());
        ForgeRegistries.POTIONS.register(1, "speed", new Potion());
        ForgeRegistries.POTIONS.register(2, "slowness", new Potion());
        ForgeRegistries.POTIONS.register(5, "strength", new Potion());
        for (String name : new String[] { "water", "awkward", "swiftness" }) {
            ForgeRegistries.POTION_TYPES.register(-1, name, new PotionType());
        }
        ForgeRegistries.BIOMES.register(0, "ocean", new Biome());
        ForgeRegistries.BIOMES.register(1, "plains", new Biome());
        ForgeRegistries.BIOMES.register(2, "desert", new Biome());
        ForgeRegistries.ENTITIES.register(120, "villager", new EntityEntry(EntityVillager.class));
        for (String name : new String[] { "block.stone.break", "entity.villager.ambient", "ui.button.click" }) {
            ForgeRegistries.SOUND_EVENTS.register(-1, name, new SoundEvent());
        }
        TileEntity.func_190560_a("chest", TileEntityChest.class);
        TileEntity.func_190560_a("furnace", TileEntityFurnace.class);

        ForgeRegistries.RECIPES.register(-1, "stick", new ShapedRecipes("sticks", 1, 2,
                NonNullList.func_193580_a(Ingredient.func_193367_a(item("planks")), Ingredient.func_193367_a(item("planks"))),
                new ItemStack(item("stick"), 4)));
        ForgeRegistries.RECIPES.register(-1, "oak_planks", new ShapelessRecipes("planks",
                new ItemStack(item("planks"), 4), NonNullList.func_193580_a(Ingredient.func_193367_a(item("log")))));
        FurnaceRecipes.func_77602_a().func_151394_a(new ItemStack(item("cobblestone")), new ItemStack(item("stone")), 0.1f);
        FurnaceRecipes.func_77602_a().func_151394_a(new ItemStack(item("iron_ore")), new ItemStack(item("iron_ingot")), 0.7f);
        // Forge registers logWood and plankWood with the wildcard metadata, so every wood variant
        // matches, while this stub registers metadata 0 only.
        OreDictionary.registerOre("logWood", new ItemStack(item("log")));
        OreDictionary.registerOre("plankWood", new ItemStack(item("planks")));

        VillagerRegistry.VillagerProfession farmer = ForgeRegistries.VILLAGER_PROFESSIONS.register(0, "farmer",
                new VillagerRegistry.VillagerProfession());
        // In vanilla the farmer profession also has fisherman, shepherd and fletcher careers, and
        // the farmer career's first tier has more trades than this wheat trade.
        new VillagerRegistry.VillagerCareer(farmer, "farmer").addTrade(1, new EntityVillager.EmeraldForItems(item("wheat"), 18, 22));
        LootTableManager.register(new ResourceLocation("chests/simple_dungeon"),
                new LootTable(new ItemStack(item("iron_ingot")), new ItemStack(item("wheat"))));
        LootTableManager.register(new ResourceLocation("chests/village_blacksmith"),
                new LootTable(new ItemStack(item("iron_ingot")), new ItemStack(item("planks"))));
    }

    private static Item item(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(name));
    }
}
