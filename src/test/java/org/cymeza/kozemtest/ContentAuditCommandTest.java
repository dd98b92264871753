/*
 * Builds a small saved world plus configuration and script files in a temporary directory, then
 * runs the content audit through the console. It checks the audit's summary line, read warnings,
 * evidence counts and per-id removal verdicts in the JSON report. The world holds one valid chunk,
 * two damaged chunks, a nether chunk, a truncated dimension 1 region and a broken data file. It
 * also holds references to seven reviewed removal ids, spread across NBT strings and text files.
 */
package org.cymeza.kozemtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO.Compression;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentAuditCommandTest {

    @TempDir
    Path directory;

    private static CompoundBinaryTag stack(String id, int count) {
        // Builds an item stack compound with a string id and a byte Count, the shape from which
        // the audit sums item counts.
        return CompoundBinaryTag.builder().putString("id", id).putByte("Count", (byte) count).build();
    }

    private static ListBinaryTag list(BinaryTag... tags) {
        return ListBinaryTag.from(Arrays.asList(tags));
    }

    private void text(String path, String contents) throws IOException {
        // Parent folders are created first so nested paths such as config/books work in an empty
        // temp directory.
        Files.createDirectories(directory.resolve(path).getParent());
        Files.write(directory.resolve(path), contents.getBytes(StandardCharsets.UTF_8));
    }

    private void world() throws IOException {
        // A section holds 4096 block ids, with Add and Data packed two nibbles per byte: the low
        // nibble is for the even index, the high nibble for the odd one. In the expected
        // blockStates, index 0 is id 1 with data 0, and index 1 is id 1 with data 2 from the high
        // nibble of data[0]. Index 2 is id 3 with data 0. Index 3 is 0x2A plus 1<<8 from the high
        // nibble of add[1], giving 298, which has no mapped name.
        byte[] blocks = new byte[4096];
        byte[] add = new byte[2048];
        byte[] data = new byte[2048];
        blocks[0] = 1;
        blocks[1] = 1;
        blocks[2] = 3;
        blocks[3] = 0x2A;
        add[1] = 0x10;
        data[0] = 0x20;
        CompoundBinaryTag section = CompoundBinaryTag.builder().putByteArray("Blocks", blocks).putByteArray("Add", add)
                .putByteArray("Data", data).build();
        CompoundBinaryTag chest = CompoundBinaryTag.builder().putString("id", "minecraft:chest")
                .put("Items", list(stack("placeholder:removal_0001", 3), stack("minecraft:stick", 5))).build();
        // All 256 biome bytes hold the same value, so the report counts 256 columns under one
        // biome.
        byte[] biomes = new byte[256];
        Arrays.fill(biomes, (byte) 1);
        CompoundBinaryTag level = CompoundBinaryTag.builder().put("Sections", list(section))
                .put("TileEntities", list(chest)).put("Entities", list(CompoundBinaryTag.builder().putString("id", "minecraft:villager").build()))
                .putByteArray("Biomes", biomes).build();
        // The valid payload is zlib-compressed, and its stored length counts the compression byte,
        // hence length plus one.
        byte[] good = Host.nbt(CompoundBinaryTag.builder().put("Level", level).build(), Compression.ZLIB);
        Path world = directory.resolve("world");
        // Three chunks sit at header indices 0 to 2. The first is good, the second declares a
        // length of 5000, which is rejected, and the third uses compression type 7. Only the first
        // is scanned; the other two become warnings at chunk 1,0 and chunk 2,0.
        Host.region(world.resolve("region/r.0.0.mca"), Host.chunk(good.length + 1, 2, good),
                Host.chunk(5000, 2, good), Host.chunk(good.length + 1, 7, good));
        // The nether chunk is gzip-compressed under type 1 with an empty Level, so it is the
        // second counted chunk but brings no evidence with it.
        byte[] nether = Host.nbt(CompoundBinaryTag.builder().put("Level", CompoundBinaryTag.empty()).build(), Compression.GZIP);
        Host.region(world.resolve("DIM-1/region/r.0.0.mca"), Host.chunk(nether.length + 1, 1, nether));
        Files.createDirectories(world.resolve("DIM1/region"));
        // This file is 100 zero bytes, shorter than the 4096-byte header. It still counts as a
        // region file for dimension 1 but yields a read warning and no chunks.
        Files.write(world.resolve("DIM1/region/r.0.0.mca"), new byte[100]);

        // level.dat carries a removal id as a plain string and two sticks in an inventory list.
        // The test expects the sticks to be counted but that id to get no blocker.
        Files.write(world.resolve("level.dat"), Host.nbt(CompoundBinaryTag.builder().put("Data", CompoundBinaryTag.builder()
                .putString("Removed", "placeholder:removal_0002").put("Inventory", list(stack("minecraft:stick", 2))).build())
                .build(), Compression.GZIP));
        // An iron ingot whose tag holds one numeric enchantment entry supplies both the single
        // iron ingot and the one numeric enchantment count the report expects.
        CompoundBinaryTag book = CompoundBinaryTag.builder().putString("id", "minecraft:iron_ingot").putByte("Count", (byte) 1)
                .put("tag", CompoundBinaryTag.builder().put("ench", list(CompoundBinaryTag.builder().putShort("id", (short) 0)
                        .putShort("lvl", (short) 1).build())).build()).build();
        Files.createDirectories(world.resolve("playerdata"));
        Files.write(world.resolve("playerdata/player.dat"), Host.nbt(CompoundBinaryTag.builder().put("Inventory", list(book))
                .putString("Marker", "placeholder:removal_0003").build(), Compression.GZIP));
        // Plain text under the world's data folder fails to parse as NBT and must show up as a
        // warning instead of stopping the audit.
        text("world/data/broken.dat", "not nbt");

        // Four text files, each a different reference style, all count as configuration and script
        // files. The CSV under appliedenergistics2 is only listed as a non-functional catalog
        // path.
        text("config/mymod.cfg", "S:item=placeholder:removal_0004\n");
        text("scripts/recipes.zs", "recipes.remove(<placeholder:removal_0005>);\n");
        text("config/appliedenergistics2/items.csv", "placeholder:removal_0006\n");
        text("config/books/guide.json", "{\"item\": \"placeholder:removal_0007\"}\n");
    }

    /**
     * Finds the reviewed candidate row by exact id, and fails with that id if the report lacks it.
     */
    private static JsonObject row(JsonObject evidence, String id) {
        for (JsonElement row : evidence.getAsJsonArray("reviewedRemovalCandidates")) {
            if (row.getAsJsonObject().get("id").getAsString().equals(id)) return row.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    @Test
    void auditScansTheSavedWorldAgainstTheReview() throws Exception {
        world();
        Host host = new Host(directory);
        // Both lines run in the same tick, so the second finds the first audit still running.
        String started = host.run("kozemtest contentAudit", "kozemtest contentAudit");
        assertTrue(started.contains("A content audit is already running."), started);
        host.tickUntil("Content audit complete");
        // Five ids are blocked (0001, 0003, 0004, 0005 and 0007), and the other 915 of the 920
        // requested removals are already absent. The two chunks are the good overworld chunk and
        // the nether chunk.
        assertTrue(host.console().contains("(3 region files, 2 chunks, 5 runtime-blocked, 0 code-removal incomplete, "
                + "0 explicitly retained, 915 already absent, 15 read warning(s))"), host.console());

        Path audits = directory.resolve("logs/kozem-content-audit");
        JsonObject report = Host.json(audits.resolve("latest.json"));
        JsonObject scan = report.getAsJsonObject("scan");
        assertEquals(2, scan.get("nbtFiles").getAsInt());
        assertEquals(4, scan.get("configurationAndScriptFiles").getAsInt());
        String warnings = scan.get("readWarnings").toString();
        // Warnings are matched by substring because each starts with a path relative to the world
        // folder, and the broken.dat text depends on the parser's exception.
        assertTrue(warnings.contains("DIM1/region/r.0.0.mca: IllegalStateException: region header is shorter than 4096 bytes"), warnings);
        assertTrue(warnings.contains("region/r.0.0.mca chunk 1,0: IllegalStateException: invalid compressed chunk length 5000"), warnings);
        assertTrue(warnings.contains("region/r.0.0.mca chunk 2,0: IllegalStateException: unsupported region compression 7"), warnings);
        assertTrue(warnings.contains("data/broken.dat: "), warnings);

        JsonObject evidence = report.getAsJsonObject("evidence");
        // Keys are id@data in name order. No id 0 entries appear, so empty block slots are not
        // counted.
        assertEquals("{\"<unmapped-numeric-id:298>@0\":1,\"minecraft:dirt@0\":1,\"minecraft:stone@0\":1,\"minecraft:stone@2\":1}",
                evidence.get("blockStates").toString());
        // Sticks sum across files, 5 from the chest plus 2 from level.dat giving 7. The removal id
        // stored in the chest does not appear among these item counts.
        assertEquals("{\"minecraft:iron_ingot\":1,\"minecraft:stick\":7}", evidence.get("itemCounts").toString());
        assertEquals("{\"minecraft:protection\":1}", evidence.get("savedNumericEnchantmentAndPotionCounts").toString());
        assertEquals("{\"minecraft:chest\":1}", evidence.get("savedTileEntityCounts").toString());
        assertEquals("{\"minecraft:villager\":1}", evidence.get("savedEntityCounts").toString());
        assertEquals("{\"minecraft:plains\":256}", evidence.get("savedBiomeColumnCounts").toString());
        // There is one region file per dimension: the overworld, the nether with its chunk, and
        // the truncated dimension 1 file.
        assertEquals("{\"-1\":1,\"0\":1,\"1\":1}", evidence.get("savedDimensionRegionFileCounts").toString());

        // The expected runtime blockers per id are written as JSON array text. An empty array must
        // map to ALREADY_ABSENT and anything else to BLOCKED_RUNTIME_EVIDENCE.
        Map<String, String> expected = new HashMap<>();
        expected.put("placeholder:removal_0001", "[\"SAVED_NBT_REGISTRY_STRING\"]");
        expected.put("placeholder:removal_0002", "[]");
        expected.put("placeholder:removal_0003", "[\"SAVED_NBT_REGISTRY_STRING\"]");
        expected.put("placeholder:removal_0004", "[\"CONFIGURATION_OR_SCRIPT_LITERAL_REFERENCE\"]");
        expected.put("placeholder:removal_0005", "[\"CONFIGURATION_OR_SCRIPT_LITERAL_REFERENCE\"]");
        expected.put("placeholder:removal_0006", "[]");
        // The guide JSON counts twice, first as a guide reference and then as a generic literal
        // reference.
        expected.put("placeholder:removal_0007", "[\"KOZEM_GUIDE_REFERENCE\",\"CONFIGURATION_OR_SCRIPT_LITERAL_REFERENCE\"]");
        for (Map.Entry<String, String> id : expected.entrySet()) {
            JsonObject row = row(evidence, id.getKey());
            assertEquals(id.getValue(), row.get("runtimeBlockers").toString(), id.getKey());
            assertEquals(id.getValue().equals("[]") ? "ALREADY_ABSENT" : "BLOCKED_RUNTIME_EVIDENCE",
                    row.get("runtimeDisposition").getAsString(), id.getKey());
        }
        assertEquals("[\"config/appliedenergistics2/items.csv\"]",
                row(evidence, "placeholder:removal_0006").get("nonFunctionalCatalogPaths").toString());

        JsonObject review = report.getAsJsonObject("removalReview");
        // The same 920 appears in the smoke check without any world, so these totals come from the
        // review data, not from the scan.
        assertEquals(1117, review.get("reviewedRows").getAsInt());
        assertEquals(920, review.get("requestedRemovals").getAsInt());
        JsonObject next = Host.json(audits.resolve("latest-next-removal-review.json"));
        // The next-review manifest is written beside the report. Its candidate count must equal
        // the report's candidate list, and the report's latest path must point to it.
        assertEquals(evidence.getAsJsonArray("nextRemovalReviewCandidates").size(), next.get("candidateCount").getAsInt());
        assertEquals(audits.resolve("latest-next-removal-review.json").toString(),
                report.getAsJsonObject("nextRemovalReviewManifest").get("latest").getAsString());
    }
}
