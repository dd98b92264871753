/*
 * Exercises the report, status and cancel subcommands around a suite run. Before any run there is
 * nothing to report, and status shows 0/3 right after a start. The console sender can cancel the
 * suite, and after a complete run both report and status name the written text file.
 */
package org.cymeza.kozemtest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuiteControlTest {

    @TempDir
    Path directory;

    @Test
    void statusCancelAndReportFollowTheSuite() throws Exception {
        Host host = new Host(directory);
        assertTrue(host.run("kozemtest report").contains("No report has been generated since startup."));
        assertTrue(host.run("kozemtest", "kozemtest status").contains("Running: 0/3"));
        assertTrue(host.run("kozemtest cancel").contains("Suite cancelled by Server"));
        // A cancelled suite leaves no result behind, and a second cancel finds nothing running.
        String idle = host.run("kozemtest status", "kozemtest cancel");
        assertTrue(idle.contains("No test has run since startup."), idle);
        assertTrue(idle.contains("No suite is running."), idle);

        host.run("kozemtest");
        host.tickUntil("Complete:");
        String report = host.run("kozemtest report");
        Path text = directory.resolve("logs/kozem-tests").toFile().listFiles((dir, name) -> name.endsWith(".txt"))[0].toPath();
        assertTrue(report.contains(text.toAbsolutePath().toString()), report);
        assertTrue(host.run("kozemtest status").contains("Idle. Latest report: " + text), report);
    }
}
