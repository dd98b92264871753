/*
 * Maps the "kozemtest" command's arguments onto the runner, the runtime exporter and the content
 * audit, and offers tab completion for the same words. The permission check runs both in the
 * framework hook and again at execution. Words are matched case-insensitively, and an argument
 * count that fits no branch is answered with the usage text.
 */
package org.cymeza.kozemtest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;

public final class KozemTestCommand extends CommandBase {

    @Override
    public String func_71517_b() {
        return KozemTest.MODID;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/kozem validate [export|contentAudit [status]|status|cancel|report]";
    }

    @Override
    public int func_82362_a() {
        // Level 0 means the framework does not gate by level; func_184882_a below delegates to
        // KozemTest.mayRun instead.
        return 0;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return KozemTest.mayRun(sender);
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Checked again here so a caller that skips func_184882_a is still refused.
        if (!KozemTest.mayRun(sender)) {
            throw new CommandException("commands.generic.permission");
        }
        if (args.length == 1 && "export".equalsIgnoreCase(args[0])) {
            RuntimeExporter.export(server, sender);
            return;
        }
        if (args.length == 1 && "contentAudit".equalsIgnoreCase(args[0])) {
            ContentAudit.start(server, sender);
            return;
        }
        // "contentAudit status" is the only two-word form; a different second word falls through
        // to the usage error.
        if (args.length == 2 && "contentAudit".equalsIgnoreCase(args[0]) && "status".equalsIgnoreCase(args[1])) {
            ContentAudit.status(sender);
            return;
        }
        if (args.length == 1 && "status".equalsIgnoreCase(args[0])) {
            TestRunner.INSTANCE.status(sender);
            return;
        }
        if (args.length == 1 && "cancel".equalsIgnoreCase(args[0])) {
            TestRunner.INSTANCE.cancel(sender);
            return;
        }
        if (args.length == 1 && "report".equalsIgnoreCase(args[0])) {
            TestRunner.INSTANCE.report(sender);
            return;
        }
        // Any single unknown word, or three or more words, reaches this point and throws the usage
        // string.
        if (args.length != 0) {
            throw new CommandException(func_71518_a(sender));
        }
        // Only an empty argument list starts the suite, e.g. "/kozemtest" rather than "/kozemtest
        // start".
        TestRunner.INSTANCE.start(server, sender);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
            @Nullable BlockPos targetPos) {
        if (args.length == 1) {
            return func_175762_a(args, Arrays.asList("export", "contentAudit", "status", "cancel", "report"));
        }
        // A second completion word is offered only after "contentAudit"; past that nothing is
        // suggested.
        if (args.length == 2 && "contentAudit".equalsIgnoreCase(args[0])) {
            return func_175762_a(args, Arrays.asList("status"));
        }
        return Collections.emptyList();
    }
}
