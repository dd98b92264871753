/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fml.common.registry;

import net.minecraft.block.Block;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.item.Item;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionType;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Each registry here starts out empty and separate from the game, unlike in Forge, where these
 * fields look up the game's registries, which hold the vanilla entries.
 */
public class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final ForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>();
    public static final ForgeRegistry<Potion> POTIONS = new ForgeRegistry<>();
    public static final ForgeRegistry<PotionType> POTION_TYPES = new ForgeRegistry<>();
    public static final ForgeRegistry<Biome> BIOMES = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityEntry> ENTITIES = new ForgeRegistry<>();
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    public static final ForgeRegistry<VillagerRegistry.VillagerProfession> VILLAGER_PROFESSIONS = new ForgeRegistry<>();
    public static final ForgeRegistry<IRecipe> RECIPES = new ForgeRegistry<>();
}
