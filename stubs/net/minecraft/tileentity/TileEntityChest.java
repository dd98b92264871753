/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.tileentity;

public class TileEntityChest extends TileEntity {
}
