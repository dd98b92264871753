/*
 * Defines the validation smoke checks as an ordered list of named callbacks, each returning a
 * one-line detail on success or throwing on failure. The list order is the run order. The suite
 * numbers its results [1/3] to [3/3] from that order, and callers pick a check by index, so
 * reordering changes both. The registry check requires non-empty block and item registries. The
 * removal check compares a loaded manifest with the live Forge registries.
 */
package org.cymeza.kozemtest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/** The smoke suite: each check returns its detail line or throws. */
final class SmokeTests {

    interface Check {
        String run() throws Exception;
    }

    static final class NamedCheck {
        final String name;
        final Check check;

        NamedCheck(String name, Check check) {
            this.name = name;
            this.check = check;
        }
    }

    /**
     * Returns a fixed-size list in which index 1 is the removal review, which tests fetch by
     * position; the third entry is a method reference into RuntimeExporter.
     */
    static List<NamedCheck> all(MinecraftServer server) {
        return Arrays.asList(
                new NamedCheck("Registries", SmokeTests::registries),
                new NamedCheck("Removal review", SmokeTests::removalReview),
                new NamedCheck("Runtime export coverage", RuntimeExporter::validateCoverage));
    }

    private static String registries() {
        int blocks = ContentAudit.registeredBlockCount();
        int items = ContentAudit.registeredItemCount();
        // If either count is zero the check fails with both counts in the message, so 0 blocks and
        // 12 items throws instead of returning.
        if (blocks == 0 || items == 0) {
            throw new IllegalStateException("Empty registry: " + blocks + " blocks, " + items + " items");
        }
        Map<String, Integer> extended = ContentAudit.extendedRegistryCounts();
        return blocks + " blocks, " + items + " items, " + extended;
    }

    /** All approved IDs must be absent except exact owner-retained dependencies. */
    private static String removalReview() {
        RemovalReview.Manifest manifest = RemovalReview.load();
        Set<String> retained = RemovalReview.ownerRetainedIds();
        List<String> registered = new ArrayList<>();
        // Every still-registered id is gathered before failing, so one message lists them all.
        // Block and item ids come from separate manifest lists, and an owner-retained id is
        // skipped in both loops.
        for (String id : manifest.requestedIds()) {
            if (!retained.contains(id) && ForgeRegistries.BLOCKS.containsKey(new ResourceLocation(id))) {
                registered.add("block " + id);
            }
        }
        for (String id : manifest.requestedItemIds()) {
            if (!retained.contains(id) && ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))) {
                registered.add("item " + id);
            }
        }
        if (!registered.isEmpty()) {
            throw new IllegalStateException("Requested removals still registered: " + registered);
        }
        // The detail reports manifest sizes rather than matches, for example 920 requested, 616 of
        // them as items, with 30 retained exceptions.
        return manifest.requestedIds().size() + " requested removals (" + manifest.requestedItemIds().size()
                + " as items) checked against the registries, " + retained.size() + " owner-retained exceptions";
    }

    private SmokeTests() {
    }
}
