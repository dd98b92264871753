/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.common;

public class ForgeVersion {
    /** The Forge build for Minecraft 1.12.2 that the stand-in stands for. */
    public static String getVersion() {
        return "14.23.5.2860";
    }
}
