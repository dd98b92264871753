/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world;

public enum DimensionType {
    OVERWORLD(0, "overworld"), NETHER(-1, "the_nether"), THE_END(1, "the_end");

    private final int id;
    private final String name;

    DimensionType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int func_186068_a() {
        return id;
    }

    public String func_186065_b() {
        return name;
    }
}
