/* Part of the stand-in for the Minecraft 1.12.2 / Forge host (stubs/, see README); not the real class. */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.init.Bootstrap;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.SaveHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * The dedicated server: loads the mods, ticks 20 times a second and takes commands typed at its console.
 * It is the console's sender, which may use every command.
 */
public class MinecraftServer implements ICommandSender {
    public WorldServer[] field_71305_c;
    private final File gameDirectory;
    private final PrintStream console;
    private final PlayerList playerList = new PlayerList(this);
    private final Map<String, CommandBase> commands = new TreeMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    private MinecraftServer(File gameDirectory, PrintStream console) {
        this.gameDirectory = gameDirectory;
        this.console = console;
        this.field_71305_c = new WorldServer[] { new WorldServer(new SaveHandler(new File(gameDirectory, "world")), 0) };
    }

    /** Arguments: the game directory, then the @Mod classes to load. Reads commands until "stop". */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(new File(args[0]), System.out, Arrays.copyOfRange(args, 1, args.length));
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = input.readLine()) != null; ) server.func_71331_a(line, server);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        server.run();
    }

    /** Registers the content, loads the mods and hands them their initialization and server-starting events. */
    public static MinecraftServer start(File gameDirectory, PrintStream console, String... modClasses) throws Exception {
        Bootstrap.func_151354_b();
        List<Class<?>> types = new ArrayList<>();
        for (String name : modClasses) types.add(Class.forName(name));
        Loader.instance().loadMods(types);
        Loader.instance().dispatch(new FMLInitializationEvent());
        MinecraftServer server = new MinecraftServer(gameDirectory, console);
        Loader.instance().dispatch(new FMLServerStartingEvent(server));
        console.println("Done; \"stop\" ends the server.");
        return server;
    }

    /** Ticks 20 times a second until stopped. */
    public void run() throws InterruptedException {
        while (running) {
            long next = System.currentTimeMillis() + 50L;
            func_71217_p();
            Thread.sleep(Math.max(0L, next - System.currentTimeMillis()));
        }
        console.println("Stopping the server");
    }

    /** One tick: the queued commands and tasks, then the tick events. */
    public void func_71217_p() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Queues a typed command line, with or without its leading "/", to run at the next tick. */
    public void func_71331_a(String line, ICommandSender sender) {
        tasks.add(() -> execute(line.trim().replaceFirst("^/", ""), sender));
    }

    private void execute(String line, ICommandSender sender) {
        if (line.isEmpty()) return;
        String[] words = line.split("\\s+");
        if (words[0].equals("stop")) {
            running = false;
            return;
        }
        CommandBase command = commands.get(words[0]);
        try {
            if (command == null) throw new CommandException("Unknown command: " + words[0]);
            if (!command.func_184882_a(this, sender)) throw new CommandException("commands.generic.permission");
            command.func_184881_a(this, sender, Arrays.copyOfRange(words, 1, words.length));
        } catch (CommandException error) {
            sender.func_145747_a(() -> TextFormatting.RED + error.getMessage());
        }
    }

    public void registerCommand(CommandBase command) {
        commands.put(command.func_71517_b(), command);
    }

    /** Runs the task on the server thread at its next tick. */
    public void func_152344_a(Runnable task) {
        tasks.add(task);
    }

    /** A file under the game directory. */
    public File func_71209_f(String name) {
        return new File(gameDirectory, name);
    }

    /** The world of the dimension; the stand-in loads only dimension 0. */
    public WorldServer func_71218_a(int dimension) {
        for (WorldServer world : field_71305_c) {
            if (world.field_73011_w.getDimension() == dimension) return world;
        }
        throw new IllegalArgumentException("Dimension " + dimension + " is not loaded");
    }

    public PlayerList func_184103_al() {
        return playerList;
    }

    /** Prints the message on the console, without formatting codes. */
    @Override
    public void func_145747_a(ITextComponent message) {
        console.println(TextFormatting.func_110646_a(message.func_150260_c()));
    }

    @Override
    public boolean func_70003_b(int permissionLevel, String command) {
        return true;
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }
}
