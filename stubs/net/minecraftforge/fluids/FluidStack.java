/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fluids;

import net.minecraft.nbt.NBTTagCompound;

public class FluidStack {
    private final Fluid fluid;
    public int amount;
    public NBTTagCompound tag;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return fluid;
    }

    /** The stand-in has no language files; the name is the fluid's own. */
    public String getLocalizedName() {
        return fluid.getName();
    }
}
