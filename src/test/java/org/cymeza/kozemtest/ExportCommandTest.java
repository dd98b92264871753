/*
 * Runs the export subcommand on a fresh server and checks the JSON it writes. The output is a
 * timestamped file plus an identical latest.json, with one SHA-256 per section, selected content
 * samples, migration inputs and recorded adapter failures. A second export must produce the same
 * overall hash.
 */
package org.cymeza.kozemtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportCommandTest {

    @TempDir
    Path directory;

    @Test
    void exportWritesTheEffectiveRuntimeData() throws Exception {
        Path script = directory.resolve("resources/contenttweaker/scripts/items.zs");
        Files.createDirectories(script.getParent());
        // The script ends in CRLF and must be stored with LF. The PNG beside it must not be picked
        // up as a migration input.
        Files.write(script, "mods.x.add(<minecraft:stick>);\r\n".getBytes(StandardCharsets.UTF_8));
        Files.write(script.resolveSibling("notes.png"), new byte[] { 1, 2 });
        Host host = new Host(directory);

        String said = host.run("kozemtest export");
        // No suite has run, so the smoke section reports zero results and the export is marked not
        // green. The one adapter warning is the anvil failure checked below.
        assertTrue(said.contains("(1 adapter warnings; smoke NOT green: 0 passed, 0 failed, 0 skipped)"), said);
        Path exports = directory.resolve("logs/kozem-tests/export");
        // After the first export only one timestamped file exists, and latest.json must equal it
        // exactly.
        File[] stamped = exports.toFile().listFiles((dir, name) -> name.matches("runtime-.*\\.json"));
        assertEquals(1, stamped.length);
        JsonObject export = Host.json(exports.resolve("latest.json"));
        assertEquals(Host.json(stamped[0].toPath()), export);

        for (String section : new String[] { "smokeTests", "mods", "registries", "crafting", "furnace", "brewing",
                "oreDictionary", "machineRecipes", "anvilRecipes", "villagerTrades", "lootTables", "jeiHiddenItems",
                "jeiIngredients", "jeiRuntime", "migrationInputs", "failures" }) {
            // Each listed section needs a 64-character lowercase hex digest. No forge section is
            // hashed.
            assertTrue(export.getAsJsonObject("sectionSha256").get(section).getAsString().matches("[0-9a-f]{64}"), section);
        }
        assertFalse(export.getAsJsonObject("sectionSha256").has("forge"));
        assertFalse(export.getAsJsonObject("smokeTests").get("complete").getAsBoolean());
        assertTrue(export.getAsJsonObject("registries").getAsJsonArray("items").toString().contains("minecraft:enchanted_book"));
        assertTrue(export.get("crafting").toString().contains("\"group\":\"sticks\",\"height\":2,"));
        assertTrue(export.getAsJsonObject("lootTables").has("minecraft:chests/simple_dungeon"));
        JsonObject samples = export.getAsJsonArray("villagerTrades").get(0).getAsJsonObject();
        // The first career's first level must hold four seeded trade samples.
        assertEquals(4, samples.getAsJsonArray("careers").get(0).getAsJsonObject().getAsJsonArray("levels").get(0)
                .getAsJsonObject().getAsJsonArray("seededSamples").size());

        JsonObject migration = export.getAsJsonObject("migrationInputs");
        assertEquals(1, migration.size(), migration.toString());
        assertEquals("mods.x.add(<minecraft:stick>);\n", migration.getAsJsonObject("resources/contenttweaker/scripts/items.zs")
                .get("contents").getAsString());
        JsonObject warning = export.getAsJsonArray("failures").get(0).getAsJsonObject();
        assertEquals("anvil:central", warning.get("section").getAsString());
        assertEquals("org.cymeza.kozem.KozemAnvilHandler", warning.get("message").getAsString());

        // Exporting again on an unchanged server must give the same overall hash.
        host.run("kozemtest export");
        assertEquals(export.get("sha256"), Host.json(exports.resolve("latest.json")).get("sha256"));
    }
}
