/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.world.storage;

import java.io.File;

public class SaveHandler {
    private final File worldDirectory;

    public SaveHandler(File worldDirectory) {
        this.worldDirectory = worldDirectory;
    }

    public File func_75765_b() {
        return worldDirectory;
    }
}
