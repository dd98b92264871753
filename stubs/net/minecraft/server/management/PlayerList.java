/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.server.management;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;

/** The connected players; the stand-in has none, so a broadcast reaches the console. */
public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Sends the message to every player and the console. */
    public void func_148539_a(ITextComponent message) {
        server.func_145747_a(message);
    }
}
