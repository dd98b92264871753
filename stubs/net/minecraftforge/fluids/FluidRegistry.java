/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fluids;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Fluids by name, with the registry name of the mod that registered each first. */
public class FluidRegistry {
    private static final Map<String, Fluid> FLUIDS = new LinkedHashMap<>();
    private static final Map<Fluid, String> DEFAULT_NAMES = new LinkedHashMap<>();

    public static boolean registerFluid(String modId, Fluid fluid) {
        if (FLUIDS.containsKey(fluid.getName())) return false;
        FLUIDS.put(fluid.getName(), fluid);
        DEFAULT_NAMES.put(fluid, modId + ":" + fluid.getName());
        return true;
    }

    public static Map<String, Fluid> getRegisteredFluids() {
        return Collections.unmodifiableMap(FLUIDS);
    }

    public static String getDefaultFluidName(Fluid fluid) {
        return DEFAULT_NAMES.get(fluid);
    }
}
