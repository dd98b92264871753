/*
 * Loads a JSON manifest of registry IDs marked for removal from the classpath, checks it against a
 * fixed schema version, a pinned source hash and exact row counts, and caches it for the life of
 * the class. Callers then use Manifest's filters to get the requested, unresolved or
 * item-registered IDs. The static disposition helpers turn runtime evidence about one ID into a
 * verdict string, and a hard-coded set of retained IDs moves registered, unreferenced IDs into a
 * separate retained category.
 */
package org.cymeza.kozemtest;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.util.ResourceLocation;

/** Strict reader for the namespaced, checksum-pinned removal-review manifest. */
final class RemovalReview {
    static final String RESOURCE = "assets/kozemtest/audit/removal-review.json";
    /**
     * Compared with the manifest's own sourceSha256 field, not with a hash computed here; a
     * manifest with a different value is rejected.
     */
    static final String SOURCE_SHA256 =
            "794fd287b4f7ba3a82a134ea9bed65477bf4118d56e7de22b637128394deaab7";
    private static final Gson GSON = new Gson();
    /**
     * Built once at class initialisation, so this list can't change without a rebuild.
     */
    private static final Set<String> OWNER_RETAINED = ownerRetainedIds();
    /**
     * Volatile so the unlocked first read in load sees a fully built Manifest published by another
     * thread.
     */
    private static volatile Manifest cached;

    private RemovalReview() {
    }

    /**
     * Double-checked lazy load: the fast path reads the field once into a local, and the locked
     * path checks again so only one thread parses. A failed load caches nothing, so every later
     * call retries and throws again.
     */
    static Manifest load() {
        Manifest current = cached;
        if (current != null) return current;
        synchronized (RemovalReview.class) {
            if (cached != null) return cached;
            // The reader is null when the resource is absent; try-with-resources skips closing
            // null resources, and the next line turns that case into an error.
            try (InputStream input = RemovalReview.class.getClassLoader().getResourceAsStream(RESOURCE);
                    InputStreamReader reader = input == null ? null
                            : new InputStreamReader(input, StandardCharsets.UTF_8)) {
                if (input == null) throw new IllegalStateException("Missing " + RESOURCE);
                Manifest loaded = GSON.fromJson(reader, Manifest.class);
                validate(loaded);
                return cached = loaded;
            } catch (Exception error) {
                throw new IllegalStateException("Unable to load removal review manifest", error);
            }
        }
    }

    /**
     * Runtime references outrank registration: an ID still referenced is blocked even when
     * unregistered, e.g. (false, ["recipe x"]) gives BLOCKED_RUNTIME_EVIDENCE, while (false, [])
     * gives ALREADY_ABSENT.
     */
    static String disposition(boolean registered, List<String> runtimeReferences) {
        if (!runtimeReferences.isEmpty()) return "BLOCKED_RUNTIME_EVIDENCE";
        if (!registered) return "ALREADY_ABSENT";
        return "OFFLINE_SOURCE_AUDIT_REQUIRED";
    }

    /**
     * Only the registered-and-unreferenced verdict is refined: a retained ID becomes
     * OWNER_RETAINED_ACTIVE_DEPENDENCY and any other becomes CODE_REMOVAL_INCOMPLETE; blocked or
     * absent verdicts pass through unchanged.
     */
    static String auditedDisposition(String id, boolean registered, List<String> runtimeReferences) {
        String runtime = disposition(registered, runtimeReferences);
        if (!"OFFLINE_SOURCE_AUDIT_REQUIRED".equals(runtime)) return runtime;
        return OWNER_RETAINED.contains(id)
                ? "OWNER_RETAINED_ACTIVE_DEPENDENCY" : "CODE_REMOVAL_INCOMPLETE";
    }

    static Set<String> ownerRetainedIds() {
        Set<String> result = new TreeSet<>(Arrays.asList(
            "enderio:block_machine_base",
            "enderio:block_machine_io",
            "randomportals:light_blue_lateral_nether_portal",
            "netherbackport:blackstoneslab",
            "netherbackport:blackstoneslab_double",
            "netherbackport:chain_item",
            "netherbackport:chiselednetherbricks",
            "netherbackport:chiseledpolishedblackstone",
            "netherbackport:crackednetherbricks",
            "netherbackport:crimsonhyphae",
            "netherbackport:crimsonnylium",
            "netherbackport:crimsonplanks",
            "netherbackport:crimsonstem",
            "netherbackport:lantern",
            "netherbackport:lodestone",
            "netherbackport:nethergoldore",
            "netherbackport:netheriteblock",
            "netherbackport:pigstep",
            "netherbackport:polishedblackstonebricksslab_double",
            "netherbackport:polishedblackstoneslab_double",
            "netherbackport:quartzbricks",
            "netherbackport:respawnanchor",
            "netherbackport:soul_lantern",
            "netherbackport:soul_lantern_floor",
            "netherbackport:soul_lantern_hanging",
            "netherbackport:soul_torch",
            "netherbackport:soul_torch_floor",
            "netherbackport:soul_torch_wall",
            "netherbackport:warpedhyphae",
            "netherbackport:warpedstem"));
        // Sorted by the TreeSet and read-only, so callers cannot add retained IDs.
        return Collections.unmodifiableSet(result);
    }

    /**
     * Every rule must hold or the load fails: format 1, the pinned hash, exactly 1117 rows, each
     * with id, kind and decision, unique IDs, and exactly 920 rows marked REMOVE_REQUESTED.
     */
    private static void validate(Manifest manifest) {
        if (manifest == null || manifest.format != 1 || !SOURCE_SHA256.equals(manifest.sourceSha256)) {
            throw new IllegalStateException("Removal review schema or source fingerprint changed");
        }
        if (manifest.entries == null || manifest.entries.size() != 1117) {
            throw new IllegalStateException("Expected 1117 reviewed registry IDs");
        }
        Set<String> ids = new TreeSet<>();
        int requested = 0;
        for (Entry entry : manifest.entries) {
            if (entry == null || entry.id == null || entry.registrationKind == null || entry.decision == null) {
                throw new IllegalStateException("Removal review contains an incomplete row");
            }
            ResourceLocation id = new ResourceLocation(entry.id);
            // Only the exact form ResourceLocation prints back is accepted; an ID written without
            // a colon comes back with a namespace added, fails the equality test and is rejected.
            if (!entry.id.equals(id.toString()) || !ids.add(entry.id)) {
                throw new IllegalStateException("Removal review contains an invalid or duplicate ID " + entry.id);
            }
            if ("REMOVE_REQUESTED".equals(entry.decision)) requested++;
        }
        if (requested != 920) {
            throw new IllegalStateException("Expected 920 requested removals, found " + requested);
        }
    }

    /**
     * Filled by Gson field by field; the methods assume validate has passed, so entries holds no
     * null rows.
     */
    static final class Manifest {
        int format;
        String sourceFile;
        String sourceSha256;
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<Entry> entries = new ArrayList<>();

        /**
         * Each call scans every entry and returns a fresh read-only list in manifest order.
         */
        List<Entry> requested() {
            List<Entry> result = new ArrayList<>();
            for (Entry entry : entries) if ("REMOVE_REQUESTED".equals(entry.decision)) result.add(entry);
            return Collections.unmodifiableList(result);
        }

        /**
         * The TreeSet gives sorted order, regardless of manifest order.
         */
        Set<String> requestedIds() {
            Set<String> result = new TreeSet<>();
            for (Entry entry : requested()) result.add(entry.id);
            return Collections.unmodifiableSet(result);
        }

        /** Requested IDs registered as items, either alone or together with a block. */
        Set<String> requestedItemIds() {
            Set<String> result = new TreeSet<>();
            for (Entry entry : requested()) {
                // Kinds are matched exactly, so a block-only row, or a kind with other spelling or
                // case, is left out.
                if ("item".equals(entry.registrationKind)
                        || "block+item".equals(entry.registrationKind)) result.add(entry.id);
            }
            return Collections.unmodifiableSet(result);
        }

        /**
         * Unlike requested(), this count is not pinned by validate and may be zero.
         */
        List<Entry> unresolved() {
            List<Entry> result = new ArrayList<>();
            for (Entry entry : entries) if ("UNRESOLVED".equals(entry.decision)) result.add(entry);
            return Collections.unmodifiableList(result);
        }

        /** IDs that are requested for removal or still unresolved. */
        Set<String> evidenceIds() {
            Set<String> result = new TreeSet<>();
            for (Entry entry : entries) {
                if ("REMOVE_REQUESTED".equals(entry.decision) || "UNRESOLVED".equals(entry.decision)) {
                    result.add(entry.id);
                }
            }
            return Collections.unmodifiableSet(result);
        }
    }

    static final class Entry {
        String id;
        String registrationKind;
        String decision;
        String rawDecision;
        String notes;

        /**
         * Builds one report row in fixed key order; rawDecision and notes are left out when null
         * or empty rather than written as blanks.
         */
        Map<String, Object> reviewJson() {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            row.put("registrationKind", registrationKind);
            row.put("reviewDecision", decision);
            if (rawDecision != null && !rawDecision.isEmpty()) row.put("rawDecision", rawDecision);
            if (notes != null && !notes.isEmpty()) row.put("reviewNotes", notes);
            return row;
        }
    }
}
