/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fml.common;

import net.minecraftforge.fml.relauncher.Side;

/** The stand-in runs a dedicated server: its side is SERVER. */
public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public Side getSide() {
        return Side.SERVER;
    }
}
