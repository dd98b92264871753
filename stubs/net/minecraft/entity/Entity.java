/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.entity;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

public abstract class Entity {
    private static int nextId;
    protected final World world;
    private final int id = nextId++;

    public Entity(World world) {
        this.world = world;
    }

    public int func_145782_y() {
        return id;
    }

    /** Writes the entity with its registry key as id; false when it has no key. */
    public boolean func_70039_c(NBTTagCompound compound) {
        ResourceLocation key = EntityList.func_191301_a(this);
        if (key == null) return false;
        compound.func_74778_a("id", key.toString());
        return true;
    }
}
