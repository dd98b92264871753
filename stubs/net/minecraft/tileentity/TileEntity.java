/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.tileentity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.RegistryNamespaced;

public abstract class TileEntity {
    private static final RegistryNamespaced<ResourceLocation, Class<? extends TileEntity>> REGISTRY =
            new RegistryNamespaced<>();
    private BlockPos pos = new BlockPos(0, 0, 0);

    public static void func_190560_a(String id, Class<? extends TileEntity> type) {
        REGISTRY.func_82595_a(new ResourceLocation(id), type);
    }

    /** The registry key of the class, or null. */
    public static ResourceLocation func_190559_a(Class<? extends TileEntity> type) {
        return REGISTRY.func_177774_c(type);
    }

    /** Writes the tile with its registry key as id. */
    public NBTTagCompound func_189515_b(NBTTagCompound compound) {
        ResourceLocation key = func_190559_a(getClass());
        if (key != null) compound.func_74778_a("id", key.toString());
        return compound;
    }

    public BlockPos func_174877_v() {
        return pos;
    }
}
