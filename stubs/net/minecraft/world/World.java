/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world;

public abstract class World {
    public final WorldProvider field_73011_w;

    protected World(WorldProvider provider) {
        this.field_73011_w = provider;
    }
}
