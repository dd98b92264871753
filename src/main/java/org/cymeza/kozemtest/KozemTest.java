/*
 * Wires the suite into Forge: the singleton TestRunner is put on the event bus at init so it gets
 * server ticks, and the command is registered when the server starts. It also holds the permission
 * check and the "[KozemTest]"-prefixed chat helpers that the command and runner share.
 */
package org.cymeza.kozemtest;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

@Mod(
    modid = KozemTest.MODID,
    name = "Kozem UAT / Smoke Tests",
    version = "1.0.0",
    acceptableRemoteVersions = "*",
    dependencies = "required-after:kozemcore")
public final class KozemTest {

    public static final String MODID = "kozemtest";

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        MinecraftForge.EVENT_BUS.register(TestRunner.INSTANCE);
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        event.registerServerCommand(new KozemTestCommand());
    }

    /**
     * Lets the sender in if it passes func_70003_b at level 2 for this mod's command name, or if
     * it is an EntityPlayer for which func_184812_l_ is true; either alone is enough.
     */
    static boolean mayRun(ICommandSender sender) {
        return sender.func_70003_b(2, MODID) || sender instanceof EntityPlayer && ((EntityPlayer) sender).func_184812_l_();
    }

    static void message(ICommandSender sender, TextFormatting colour, String message) {
        // The colour only tints the prefix; RESET keeps it off the message text.
        sender.func_145747_a(new TextComponentString(colour + "[KozemTest] " + TextFormatting.RESET + message));
    }

    static void broadcast(MinecraftServer server, TextFormatting colour, String message) {
        server.func_184103_al().func_148539_a(new TextComponentString(colour + "[KozemTest] " + TextFormatting.RESET + message));
    }
}
