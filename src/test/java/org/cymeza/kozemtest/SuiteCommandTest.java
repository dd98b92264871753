/*
 * Runs the whole validation suite from the console and checks that it advances one check per
 * server tick and refuses a second start. It also checks that the suite stops short of the content
 * audit when a check fails, and that it writes a text report and a JSON report.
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

class SuiteCommandTest {

    @TempDir
    Path directory;

    @Test
    void suiteRunsOneCheckPerTickAndWritesItsReports() throws Exception {
        Host host = new Host(directory);
        // Both lines share one tick: the second sees the suite at 0/3, and that tick then runs
        // only the first check.
        String first = host.run("kozemtest", "kozemtest");
        assertTrue(first.contains("Starting Kozem validation suite (3 tests)"), first);
        assertTrue(first.contains("A suite is already running: Running: 0/3"), first);
        assertTrue(first.contains("[1/3] Registries: PASS"), first);
        assertFalse(first.contains("[2/3]"), first);
        // Each further empty run is one tick, which runs one check.
        assertTrue(host.run().contains("[2/3] Removal review: PASS"));

        String last = host.run();
        // The export coverage check fails because a required class cannot be loaded, leaving 2
        // passed and 1 failed.
        assertTrue(last.contains("[3/3] Runtime export coverage: FAIL - ClassNotFoundException: "
                + "cofh.thermalexpansion.util.managers.machine.PulverizerManager"), last);
        assertTrue(last.contains("Complete: 2 passed, 1 failed, 0 skipped"), last);
        assertTrue(last.contains("World/content audit was not started because validation failed."), last);

        // Exactly two files are written: a text report with a full diagnostic, and a JSON report
        // whose results keep suite order.
        File[] reports = directory.resolve("logs/kozem-tests").toFile().listFiles();
        assertEquals(2, reports.length);
        for (File report : reports) {
            if (report.getName().endsWith(".txt")) {
                String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
                assertTrue(text.contains("Result: 2 passed, 1 failed, 0 skipped"), text);
                assertTrue(text.contains("FAIL | Runtime export coverage"), text);
                assertTrue(text.contains("--- full diagnostic ---"), text);
            } else {
                JsonObject json = Host.json(report.toPath());
                assertEquals(2, json.get("passed").getAsInt());
                assertEquals(1, json.get("failed").getAsInt());
                assertEquals("Removal review", json.getAsJsonArray("results").get(1).getAsJsonObject().get("name").getAsString());
            }
        }
    }
}
