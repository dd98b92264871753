/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.common;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.DimensionType;

/** The registered dimensions: vanilla's three. */
public class DimensionManager {
    private static final Map<Integer, DimensionType> DIMENSIONS = new TreeMap<>();

    static {
        for (DimensionType type : DimensionType.values()) DIMENSIONS.put(type.func_186068_a(), type);
    }

    public static Integer[] getIDs() {
        return DIMENSIONS.keySet().toArray(new Integer[0]);
    }

    public static DimensionType getProviderType(int id) {
        return DIMENSIONS.get(id);
    }
}
