/*
 * Drives the kozemtest command through the server console, a stubbed player and direct method
 * calls. It checks the command's output lines, its permission rule and its tab completion. The
 * test player records every message sent to it and reports creative mode from a constructor flag.
 */
package org.cymeza.kozemtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.command.CommandException;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {

    @TempDir
    Path directory;

    /** A player, who may not use level-2 commands. */
    static final class Player extends EntityPlayer {
        /**
         * Each message's text is kept in arrival order so a test can compare the whole list.
         */
        final List<String> messages = new ArrayList<>();
        private final boolean creative;

        Player(boolean creative) {
            super(null);
            this.creative = creative;
        }

        @Override
        public void func_145747_a(ITextComponent message) {
            messages.add(message.func_150260_c());
        }

        @Override
        public boolean func_70003_b(int permissionLevel, String command) {
            // Refuses every permission level, so only the creative flag can let this player run
            // the command.
            return false;
        }

        @Override
        public String func_70005_c_() {
            return "player";
        }

        @Override
        public boolean func_184812_l_() {
            return creative;
        }
    }

    @Test
    void consoleRunsTypedLinesUntilStop() throws Exception {
        // The real streams are saved and restored in finally, so later tests print to the normal
        // console even if main throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The leading slash is accepted. The extra word "now" makes the command print its usage
        // line instead of exporting, "nope" is unknown, and "stop" ends main after the other three
        // lines.
        System.setIn(new ByteArrayInputStream("/kozemtest export now\nnope\nkozemtest status\nstop\n".getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(console, true, "UTF-8"));
        try {
            MinecraftServer.main(new String[] { directory.toString(), KozemTest.class.getName() });
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // The first line is printed at startup, before any typed input. Splitting on any line
        // break keeps the comparison independent of the platform separator.
        assertEquals(Arrays.asList("Done; \"stop\" ends the server.",
                "/kozem validate [export|contentAudit [status]|status|cancel|report]", "Unknown command: nope",
                "[KozemTest] No test has run since startup.", "Stopping the server"),
                Arrays.asList(new String(console.toByteArray(), StandardCharsets.UTF_8).split("\\R")));
    }

    @Test
    void onlyPermittedOrCreativeSendersRunTheCommand() throws Exception {
        Host host = new Host(directory);
        Player survival = new Player(false);
        Player creative = new Player(true);
        // Both players send the same status line. The survival player gets only the red permission
        // key; the creative player gets the grey-prefixed status text.
        host.run(survival, "kozemtest status");
        host.run(creative, "kozemtest status");
        assertEquals(Collections.singletonList("\u00a7ccommands.generic.permission"), survival.messages);
        assertEquals(Collections.singletonList("\u00a77[KozemTest] \u00a7rNo test has run since startup."), creative.messages);
        KozemTestCommand command = new KozemTestCommand();
        // Calling the execute method directly bypasses the console, yet the same permission rule
        // still throws with the bare translation key.
        CommandException refused = assertThrows(CommandException.class,
                () -> command.func_184881_a(host.server, survival, new String[] { "export" }));
        assertEquals("commands.generic.permission", refused.getMessage());

        // "c" yields the two subcommands starting with it, in that order. An upper-case
        // "CONTENTAUDIT" still gets its single "status" option, so the first word is matched
        // regardless of case. "export" offers nothing further.
        assertEquals(Arrays.asList("contentAudit", "cancel"), command.func_184883_a(host.server, host.server, new String[] { "c" }, null));
        assertEquals(Arrays.asList("status"), command.func_184883_a(host.server, host.server, new String[] { "CONTENTAUDIT", "" }, null));
        assertEquals(Collections.emptyList(), command.func_184883_a(host.server, host.server, new String[] { "export", "" }, null));
    }
}
