/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fml.common.registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.passive.EntityVillager;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class VillagerRegistry {

    public static class VillagerProfession extends IForgeRegistryEntry.Impl<VillagerProfession> {
        private final List<VillagerCareer> careers = new ArrayList<>();
    }

    /** A career of a profession, with its trades by level. */
    public static class VillagerCareer {
        private final String name;
        private final List<List<EntityVillager.ITradeList>> trades = new ArrayList<>();

        public VillagerCareer(VillagerProfession profession, String name) {
            this.name = name;
            profession.careers.add(this);
        }

        public String getName() {
            return name;
        }

        /** Adds trades at the level, counted from 1. */
        public VillagerCareer addTrade(int level, EntityVillager.ITradeList... trades) {
            while (this.trades.size() < level) this.trades.add(new ArrayList<>());
            this.trades.get(level - 1).addAll(Arrays.asList(trades));
            return this;
        }

        /** The trades of the level, counted from 0; null past the last level. */
        public List<EntityVillager.ITradeList> getTrades(int level) {
            return level >= 0 && level < trades.size() ? trades.get(level) : null;
        }
    }
}
