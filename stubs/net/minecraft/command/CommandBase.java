/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

public abstract class CommandBase {

    /** The name the command is typed under. */
    public abstract String func_71517_b();

    /** The usage text. */
    public abstract String func_71518_a(ICommandSender sender);

    public abstract void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException;

    /** The permission level the command needs. */
    public int func_82362_a() {
        return 4;
    }

    /** Whether the sender may use the command. */
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    /** Tab completions of the last argument. */
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, BlockPos targetPos) {
        return Collections.emptyList();
    }

    /** The candidates that start with the last argument, ignoring case. */
    public static List<String> func_175762_a(String[] args, Collection<?> candidates) {
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (Object candidate : candidates) {
            if (String.valueOf(candidate).toLowerCase(Locale.ROOT).startsWith(last)) result.add(String.valueOf(candidate));
        }
        return result;
    }
}
