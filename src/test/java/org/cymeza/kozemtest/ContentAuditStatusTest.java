/*
 * Checks the content audit status subcommand before and after a full audit: idle with no run at
 * first, then idle with the report folder once the audit completes. The upper-case STATUS shows
 * the argument is matched regardless of case.
 */
package org.cymeza.kozemtest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentAuditStatusTest {

    @TempDir
    Path directory;

    @Test
    void statusTellsTheAuditProgress() throws Exception {
        Host host = new Host(directory);
        assertTrue(host.run("kozemtest contentAudit status").contains("Idle; no content audit has run since startup."));
        host.run("kozemtest contentAudit");
        host.tickUntil("Content audit complete");
        String status = host.run("kozemtest contentAudit STATUS");
        assertTrue(status.contains("Idle. Latest report: " + directory.resolve("logs/kozem-content-audit")), status);
    }
}
