/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraftforge.fml.common.event;

import net.minecraft.command.CommandBase;
import net.minecraft.server.MinecraftServer;

public class FMLServerStartingEvent {
    private final MinecraftServer server;

    public FMLServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    /** Makes the command available under its name. */
    public void registerServerCommand(CommandBase command) {
        server.registerCommand(command);
    }
}
