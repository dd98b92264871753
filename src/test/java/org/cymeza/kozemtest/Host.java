package org.cymeza.kozemtest;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

/** The stand-in server started as its main starts it, with the console captured. */
final class Host {
    final Path directory;
    final MinecraftServer server;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    Host(Path directory) throws Exception {
        this.directory = directory;
        server = MinecraftServer.start(directory.toFile(), new PrintStream(console, true, "UTF-8"),
                KozemTest.class.getName());
    }

    String console() {
        return new String(console.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Types the lines at the console as the sender and runs one tick; returns what the console printed. */
    String run(ICommandSender sender, String... lines) {
        int before = console().length();
        for (String line : lines) server.func_71331_a(line, sender);
        server.func_71217_p();
        return console().substring(before);
    }

    String run(String... lines) {
        return run(server, lines);
    }

    /** Ticks until the console shows the text. */
    void tickUntil(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000L;
        while (!console().contains(text)) {
            if (System.currentTimeMillis() > deadline) fail("No \"" + text + "\" in:\n" + console());
            server.func_71217_p();
            Thread.sleep(10L);
        }
    }

    static JsonObject json(Path file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static byte[] nbt(CompoundBinaryTag tag, BinaryTagIO.Compression compression) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BinaryTagIO.writer().write(tag, bytes, compression);
        return bytes.toByteArray();
    }

    /** A stored chunk: its length, counting the compression byte, then that byte and the payload. */
    static byte[] chunk(int length, int compression, byte[] payload) {
        return ByteBuffer.allocate(5 + payload.length).putInt(length).put((byte) compression).put(payload).array();
    }

    /** A region file with each chunk at its header index, one sector each from sector 2. */
    static void region(Path file, byte[]... chunks) throws IOException {
        ByteBuffer region = ByteBuffer.allocate(8192 + 4096 * chunks.length);
        for (int index = 0; index < chunks.length; index++) {
            region.putInt(index * 4, (2 + index) << 8 | 1);
            region.position(8192 + 4096 * index);
            region.put(chunks[index]);
        }
        Files.createDirectories(file.getParent());
        Files.write(file, region.array());
    }
}
