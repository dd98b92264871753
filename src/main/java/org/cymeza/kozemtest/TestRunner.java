/*
 * Runs the smoke-test suite one check per server tick, then writes text and JSON reports and keeps
 * a summary for later snapshots. Commands (start, status, cancel, report) and the tick handler all
 * share the singleton's fields under its monitor, and a non-null check list is what marks a run as
 * active. A run where every check passes goes on to the runtime export and, if that returns a
 * file, to the content audit; any failure stops the chain there.
 */
package org.cymeza.kozemtest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.ForgeVersion;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class TestRunner {

    static final TestRunner INSTANCE = new TestRunner();

    private static final Logger LOG = LogManager.getLogger(KozemTest.MODID);

    /**
     * Non-null exactly while a suite is active; start, cancel, finish and the tick handler all key
     * off this.
     */
    private List<SmokeTests.NamedCheck> checks;
    private final List<TestResult> results = new ArrayList<>();
    private MinecraftServer server;
    /**
     * Receives the end-of-run report path and follow-up messages even though progress is broadcast
     * to everyone.
     */
    private ICommandSender starter;
    /**
     * Position of the next check to run, which is also the count of checks finished so far.
     */
    private int index;
    private long started;
    private File latestReport;
    /**
     * Cleared at each start, so during a new run latestRunSnapshot reports a pending run rather
     * than the previous one.
     */
    private Map<String, Object> latestCompletedRun;
    private static final String SUITE = "full";

    synchronized void start(MinecraftServer server, ICommandSender sender) {
        // A second start while running only reports progress; it does not restart or queue.
        if (checks != null) {
            KozemTest.message(sender, TextFormatting.YELLOW, "A suite is already running: " + progress());
            return;
        }
        this.server = server;
        this.starter = sender;
        // Takes the list of checks SmokeTests.all builds for this server; no check runs until the
        // next server tick.
        checks = SmokeTests.all(server);
        results.clear();
        latestCompletedRun = null;
        index = 0;
        started = System.currentTimeMillis();
        KozemTest.broadcast(server, TextFormatting.AQUA,
                "Starting Kozem validation suite (" + checks.size() + " tests)");
    }

    synchronized void status(ICommandSender sender) {
        if (checks == null) {
            KozemTest.message(sender, TextFormatting.GRAY,
                    latestReport == null ? "No test has run since startup." : "Idle. Latest report: " + latestReport.getPath());
        } else {
            KozemTest.message(sender, TextFormatting.AQUA, progress());
        }
    }

    /**
     * Only drops the check list, which stops the tick handler; results so far stay until the next
     * start, and no report is written.
     */
    synchronized void cancel(ICommandSender sender) {
        if (checks == null) {
            KozemTest.message(sender, TextFormatting.GRAY, "No suite is running.");
            return;
        }
        checks = null;
        KozemTest.broadcast(server, TextFormatting.YELLOW, "Suite cancelled by " + sender.func_70005_c_());
    }

    synchronized void report(ICommandSender sender) {
        KozemTest.message(sender, TextFormatting.GRAY,
                latestReport == null ? "No report has been generated since startup."
                        : latestReport.getAbsolutePath());
    }

    @SubscribeEvent
    public synchronized void serverTick(TickEvent.ServerTickEvent event) {
        // Runs in the END phase only, so at most one check runs per tick; a 40-check suite takes
        // at least 40 ticks.
        if (event.phase != TickEvent.Phase.END || checks == null || index >= checks.size()) return;

        SmokeTests.NamedCheck check = checks.get(index);
        long before = System.nanoTime();
        TestResult result;
        try {
            String detail = check.check.run();
            result = new TestResult(check.name, TestResult.State.PASS, detail, elapsedMs(before));
        } catch (Throwable failure) {
            Throwable cause = rootCause(failure);
            String diagnostic = stackTrace(failure);
            // The short detail names the root cause's type, message and first stack frame; the
            // full chain goes to diagnostic and the log.
            String location = cause.getStackTrace().length == 0 ? "" : " at " + cause.getStackTrace()[0];
            result = new TestResult(check.name, TestResult.State.FAIL,
                    cause.getClass().getSimpleName() + ": " + String.valueOf(cause.getMessage()) + location,
                    diagnostic, elapsedMs(before));
            LOG.error("Full failure for '{}'", check.name, failure);
        }

        results.add(result);
        // Incremented before broadcasting, so the first check shows as "[1/N]".
        index++;
        TextFormatting colour = result.state == TestResult.State.PASS
                ? TextFormatting.GREEN : TextFormatting.RED;
        KozemTest.broadcast(server, colour, "[" + index + "/" + checks.size() + "] " + check.name
                + ": " + result.state + (result.state == TestResult.State.FAIL ? " - " + result.detail : ""));

        if (index >= checks.size()) finish();
    }

    /**
     * Called from serverTick while it holds the lock. A report-writing failure is logged and does
     * not stop the summary or the follow-up steps.
     */
    private void finish() {
        int passed = 0;
        int failed = 0;
        int skipped = 0;
        for (TestResult result : results) {
            if (result.state == TestResult.State.PASS) passed++;
            else if (result.state == TestResult.State.FAIL) failed++;
            else skipped++;
        }

        try {
            latestReport = writeReports(passed, failed, skipped);
        } catch (Exception error) {
            latestReport = null;
            LOG.error("Unable to write KozemTest report", error);
        }

        TextFormatting colour = failed == 0 ? TextFormatting.GREEN : TextFormatting.RED;
        latestCompletedRun = completedRun(passed, failed, skipped);
        KozemTest.broadcast(server, colour, "Complete: " + passed + " passed, " + failed + " failed, "
                + skipped + " skipped in " + (System.currentTimeMillis() - started) + "ms");
        if (latestReport != null) {
            KozemTest.message(starter, TextFormatting.GRAY, "Report: " + latestReport.getAbsolutePath());
        }
        // Cleared before the export and audit so a new start is accepted and status shows idle
        // while they run.
        checks = null;
        if (failed == 0) {
            KozemTest.message(starter, TextFormatting.AQUA,
                "Validation passed; exporting effective runtime data before the read-only world/content audit.");
            // The export file feeds the audit; a null return means the audit never starts.
            File runtimeExport = RuntimeExporter.export(server, starter);
            if (runtimeExport != null) {
                ContentAudit.start(server, starter, runtimeExport);
            } else {
                KozemTest.message(starter, TextFormatting.RED,
                        "World/content audit was not started because the runtime export failed.");
            }
        } else {
            KozemTest.message(starter, TextFormatting.YELLOW,
                "World/content audit was not started because validation failed.");
        }
    }

    /**
     * Returns a copy of the last completed summary, or a zeroed pending shape whose total is the
     * current suite size, or 0 when idle.
     */
    synchronized Map<String, Object> latestRunSnapshot() {
        if (latestCompletedRun != null) return deepCopy(latestCompletedRun);
        Map<String, Object> pending = new LinkedHashMap<>();
        pending.put("suite", SUITE);
        pending.put("complete", false);
        pending.put("running", checks != null);
        pending.put("passed", 0);
        pending.put("failed", 0);
        pending.put("skipped", 0);
        pending.put("total", checks == null ? 0 : checks.size());
        pending.put("results", new ArrayList<>());
        return pending;
    }

    /**
     * Leaves out milliseconds and diagnostic, so two runs with the same outcomes give equal rows.
     */
    private Map<String, Object> completedRun(int passed, int failed, int skipped) {
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("suite", SUITE);
        summary.put("complete", true);
        summary.put("running", false);
        summary.put("passed", passed);
        summary.put("failed", failed);
        summary.put("skipped", skipped);
        summary.put("total", results.size());
        List<Map<String, Object>> stableResults = new ArrayList<>();
        for (TestResult result : results) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", result.name);
            row.put("state", result.state.name());
            row.put("detail", result.detail);
            stableResults.add(row);
        }
        summary.put("results", stableResults);
        return summary;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> deepCopy(Map<String, Object> source) {
        return new Gson().fromJson(new Gson().toJson(source), LinkedHashMap.class);
    }

    private File writeReports(int passed, int failed, int skipped) throws Exception {
        // Reports go in logs/kozem-tests; both files share a second-resolution stamp, so two runs
        // finishing in the same second overwrite each other.
        File directory = server.func_71209_f("logs/kozem-tests");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IllegalStateException("Cannot create " + directory);
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date());
        File text = new File(directory, stamp + ".txt");
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(text), StandardCharsets.UTF_8))) {
            out.println("Kozem UAT / Smoke Test");
            out.println("Suite: full");
            out.println("Minecraft: 1.12.2 / Forge: " + ForgeVersion.getVersion());
            out.println("Result: " + passed + " passed, " + failed + " failed, " + skipped + " skipped");
            out.println("Duration: " + (System.currentTimeMillis() - started) + "ms");
            out.println("Automated coverage: registries, NBT/capability boundaries, CraftTweaker references, recipes,");
            out.println("  fluids, dimensions/portals, compact-machine saved data, Triumph graph/triggers, and conduit API");
            out.println();
            for (TestResult result : results) {
                out.println(result.state + " | " + result.name + " | " + result.milliseconds + "ms | " + result.detail);
                if (!result.diagnostic.isEmpty()) {
                    out.println("--- full diagnostic ---");
                    out.print(result.diagnostic);
                    if (!result.diagnostic.endsWith("\n")) out.println();
                    out.println("--- end diagnostic ---");
                }
            }
            out.println();
            out.println("Manual validation still required:");
            out.println("- GUI layout, slot backgrounds, text overlap, and ghost-item contrast");
            out.println("- Backpack screen visibly opens from right-click and configured hotkey");
            out.println("- Tank fluid rendering and combined WAILA display on every stacked block");
            out.println("- Galacticraft/Baubles equipment rendering");
            out.println("- JEI display, JourneyMap icons, and multiplayer synchronization");
            // PrintWriter swallows IOExceptions, so checkError is the only way a failed write
            // shows up here.
            if (out.checkError()) throw new IOException("Cannot write " + text);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("suite", SUITE);
        json.put("passed", passed);
        json.put("failed", failed);
        json.put("skipped", skipped);
        json.put("durationMs", System.currentTimeMillis() - started);
        // Serialises the TestResult objects themselves, so unlike the summary this JSON includes
        // milliseconds and diagnostic.
        json.put("results", results);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(new File(directory, stamp + ".json")), StandardCharsets.UTF_8))) {
            gson.toJson(json, out);
            if (out.checkError()) throw new IOException("Cannot write " + new File(directory, stamp + ".json"));
        }
        // Only the text file's path is returned and kept as latestReport.
        return text;
    }

    private String progress() {
        // Callers invoke this only while checks is non-null.
        return "Running: " + index + "/" + checks.size();
    }

    private static long elapsedMs(long before) {
        // Integer division truncates, e.g. 1,999,999 ns reports as 1 ms.
        return (System.nanoTime() - before) / 1_000_000L;
    }

    /**
     * Follows getCause to the deepest cause, e.g. a RuntimeException wrapping an IOException
     * yields the IOException. The identity set stops the walk if a cause chain loops back on
     * itself.
     */
    private static Throwable rootCause(Throwable failure) {
        Throwable cause = failure;
        Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        while (cause.getCause() != null && visited.add(cause)) cause = cause.getCause();
        return cause;
    }

    private static String stackTrace(Throwable failure) {
        StringWriter text = new StringWriter();
        // printStackTrace also writes the "Caused by" sections, so diagnostic holds the whole
        // chain.
        failure.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /**
     * Private so INSTANCE, the object registered on the event bus, is the only runner.
     */
    private TestRunner() {
    }
}
