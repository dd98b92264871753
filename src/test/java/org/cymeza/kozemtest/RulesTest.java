/*
 * Unit-tests the rules behind the audit and smoke checks. It covers how a removal candidate's
 * disposition is ranked, how section arrays become block-state counts, and how dimension ids come
 * from paths. It also covers how ids are scraped from Triumph scripts and configuration text, and
 * how the removal smoke check reacts to registered ids.
 */
package org.cymeza.kozemtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.kyori.adventure.nbt.BinaryTagIO.Compression;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.minecraft.block.Block;
import net.minecraft.init.Bootstrap;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.junit.jupiter.api.Test;

class RulesTest {

    @Test
    void auditedDispositionRanksRuntimeEvidenceThenAbsenceThenOwnerRetention() {
        // Runtime evidence outranks everything: a present id with a blocker is blocked even though
        // it is owner-retained.
        assertEquals("BLOCKED_RUNTIME_EVIDENCE",
                RemovalReview.auditedDisposition("netherbackport:lantern", true, Collections.singletonList("SAVED_BLOCK")));
        // An id that is not registered and has no evidence is already absent.
        assertEquals("ALREADY_ABSENT", RemovalReview.auditedDisposition("netherbackport:lantern", false, Collections.emptyList()));
        // A present id with no evidence depends on the retention list. The lantern is retained,
        // but the hanging lantern is not, so its code removal counts as incomplete.
        assertEquals("OWNER_RETAINED_ACTIVE_DEPENDENCY",
                RemovalReview.auditedDisposition("netherbackport:lantern", true, Collections.emptyList()));
        assertEquals("CODE_REMOVAL_INCOMPLETE",
                RemovalReview.auditedDisposition("netherbackport:lantern_hanging", true, Collections.emptyList()));
    }

    @Test
    void blockStatesJoinAddAndDataNibbles() throws Exception {
        // In the first section, index 0 is id 1 with data 3, the low nibble of 0x53. Index 1 is
        // 0x2A plus the high nibble of 0x10 shifted by 8, giving 298, with data 5. Index 5 is id 7
        // with data 4 from the high nibble of data[2].
        byte[] blocks = new byte[4096];
        byte[] add = new byte[2048];
        byte[] data = new byte[2048];
        blocks[0] = 1;
        blocks[1] = 0x2A;
        blocks[5] = 7;
        add[0] = 0x10;
        data[0] = 0x53;
        data[2] = 0x40;
        byte[] plain = new byte[4096];
        // The second section has no Add or Data, so its last block reads 0xFF as unsigned 255 with
        // data 0. The third section, 16 zero bytes, adds nothing.
        plain[4095] = (byte) 0xFF;
        ListBinaryTag sections = ListBinaryTag.from(Arrays.asList(
                CompoundBinaryTag.builder().putByteArray("Blocks", blocks).putByteArray("Add", add).putByteArray("Data", data).build(),
                CompoundBinaryTag.builder().putByteArray("Blocks", plain).build(),
                CompoundBinaryTag.builder().putByteArray("Blocks", new byte[16]).build()));
        byte[] bytes = Host.nbt(CompoundBinaryTag.builder().put("Level",
                CompoundBinaryTag.builder().put("Sections", sections).build()).build(), Compression.NONE);
        NBTTagCompound chunk = CompressedStreamTools.func_74794_a(new DataInputStream(new ByteArrayInputStream(bytes)));
        Map<Integer, String> ids = new HashMap<>();
        ids.put(1, "minecraft:stone");
        ids.put(298, "mod:tall");
        Map<String, Long> expected = new TreeMap<>();
        expected.put("minecraft:stone@3", 1L);
        expected.put("mod:tall@5", 1L);
        expected.put("<unmapped-numeric-id:7>@4", 1L);
        expected.put("<unmapped-numeric-id:255>@0", 1L);
        assertEquals(expected, ContentAudit.blockStateCountsForChunk(chunk, ids));
        // The counts are identical whether the root compound or its Level child is passed, so both
        // shapes are accepted.
        assertEquals(expected, ContentAudit.blockStateCountsForChunk(chunk.func_74775_l("Level"), ids));
    }

    @Test
    void dimensionIdsComeFromRegionPaths() {
        // A region folder at the world root gives 0, and a DIMn folder gives n. Backslashes are
        // accepted, and a DIM folder may sit below another folder and may hold poi. A data folder
        // gives null, as does a region folder nested under a non-DIM folder.
        assertEquals("0", ContentAudit.dimensionIdForWorldPath("region/r.0.0.mca"));
        assertEquals("-1", ContentAudit.dimensionIdForWorldPath("DIM-1\\region\\r.0.0.mca"));
        assertEquals("7", ContentAudit.dimensionIdForWorldPath("x/DIM7/poi/a.mca"));
        assertNull(ContentAudit.dimensionIdForWorldPath("DIM7/data/a.mca"));
        assertNull(ContentAudit.dimensionIdForWorldPath("backup/region/r.0.0.mca"));
    }

    @Test
    void triumphScriptsYieldIconsStacksAndTrophies() {
        String script = "setIcon(<Minecraft:Wool:3>)\nrequire <mod:gear> and <other:plate>\n"
                + "TrophyItem: {Count: 1b, id: \"mod:cup\"}\nTrophyItem:{tag:{x:1}, id:\"mod:hidden\"}";
        // Icon ids are lower-cased and lose their metadata suffix. Item ids also include bracketed
        // references and TrophyItem ids, but a TrophyItem whose nested tag braces come before its
        // id is not picked up.
        assertEquals(new TreeSet<>(Collections.singleton("minecraft:wool")), ContentAudit.triumphIconIdsForText(script));
        assertEquals(new TreeSet<>(Arrays.asList("minecraft:wool", "mod:cup", "mod:gear", "other:plate")),
                ContentAudit.triumphItemIdsForText(script));
    }

    @Test
    void literalReferencesTakeWholeReviewedTokensOnly() {
        Map<String, Set<String>> references = new TreeMap<>();
        // Only whole tokens match. "mymod.sub:thing" hits itself, not the shorter "sub:thing", and
        // "MyMod:Gear" matches "mymod:gear" regardless of case. The unreviewed "other:bolt" is
        // ignored.
        ContentAudit.addLiteralReferences(references, "config/a.cfg", "mymod.sub:thing MyMod:Gear other:bolt",
                new TreeSet<>(Arrays.asList("sub:thing", "mymod.sub:thing", "mymod:gear")));
        ContentAudit.addLiteralReferences(references, "config/b.cfg", "mymod:gear", new TreeSet<>(Arrays.asList("mymod:gear")));
        // Paths for one id accumulate across calls, kept in sorted order.
        assertEquals("{mymod.sub:thing=[config/a.cfg], mymod:gear=[config/a.cfg, config/b.cfg]}", references.toString());
    }

    @Test
    void removalReviewCheckFailsOnARegisteredRequestedIdButNotAnOwnerRetainedOne() throws Exception {
        // The game bootstrap has to run before blocks can be created and registered.
        Bootstrap.func_151354_b();
        // The removal check is taken by its position in the suite list.
        SmokeTests.Check review = SmokeTests.all(null).get(1).check;
        ForgeRegistries.BLOCKS.register(-1, "netherbackport:lantern", new Block());
        // netherbackport:lantern is owner-retained, so registering it keeps the check passing. The
        // numbers match the review data used by the content audit.
        assertEquals("920 requested removals (616 as items) checked against the registries, 30 owner-retained exceptions", review.run());
        // Registering a requested, non-retained id as a block makes the check fail, and the
        // message names its kind and id.
        ForgeRegistries.BLOCKS.register(-1, "placeholder:removal_0002", new Block());
        IllegalStateException failure = assertThrows(IllegalStateException.class, review::run);
        assertEquals("Requested removals still registered: [block placeholder:removal_0002]", failure.getMessage());
    }
}
