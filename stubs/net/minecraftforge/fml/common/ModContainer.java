/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fml.common;

import java.io.File;

/** A loaded mod: its @Mod data, the folder or jar it came from, and its instance. */
public class ModContainer {
    private final String modId;
    private final String name;
    private final String version;
    private final File source;
    private final Object instance;

    public ModContainer(String modId, String name, String version, File source, Object instance) {
        this.modId = modId;
        this.name = name;
        this.version = version;
        this.source = source;
        this.instance = instance;
    }

    public String getModId() {
        return modId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public File getSource() {
        return source;
    }

    public Object getMod() {
        return instance;
    }
}
