/*
 * Builds an audit report that compares registered blocks, items and other registry entries with
 * evidence from the saved world, the loaded world, recipes, scripts, configuration files and
 * packaged mod files. start captures a Snapshot on the calling thread: registries, recipes, the
 * removal review manifest, loaded chunks and the triumph script folder. It then hands the Snapshot
 * to one background thread, which walks region and .dat files, scans literal references and
 * correlates everything into nested maps. The worker writes the report and a next-removal-review
 * manifest as JSON under DIRECTORY, then posts a chat summary back through the server. RUNNING
 * allows only one audit at a time, and progress is the shared text that status shows.
 */
package org.cymeza.kozemtest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.command.ICommandSender;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityList;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.FurnaceRecipes;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ClassInheritanceMultiMap;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.registry.RegistryNamespaced;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * All state is static. RUNNING and progress are shared between the calling thread and the worker;
 * everything else a run needs travels in a Snapshot and in local maps, so concurrent calls only
 * meet at the RUNNING gate.
 */
final class ContentAudit {
    /**
     * Written into every report, and into the next-review manifest as sourceAuditFormat, so a
     * reader can tell which JSON layout it holds.
     */
    static final int FORMAT = 3;
    /**
     * Resolved against the server's directory in write. Timestamped reports, timestamped manifests
     * and both latest copies all land here.
     */
    static final String DIRECTORY = "logs/kozem-content-audit";
    static final String LATEST = DIRECTORY + "/latest.json";

    /**
     * PRETTY writes the report files; COMPACT is used only to serialize the evidence map for its
     * fingerprint. HTML escaping is off in both, so characters such as < and = in ids and paths
     * are written as they are instead of as unicode escapes.
     */
    private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    private static final Gson COMPACT = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Single-run gate. start sets it with compareAndSet; it is cleared either when capture fails
     * or in the worker's finally block, so every exit path after a successful set releases it.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean();

    /**
     * Compared by class name in isForgeMissingBlockDummy, so the check needs no compile-time
     * reference to that class.
     */
    private static final String FORGE_MISSING_BLOCK_DUMMY =
            "net.minecraftforge.registries.GameData$BlockCallbacks$BlockDummyAir";

    /**
     * Matches a bracketed stack reference and captures the namespace:path after the opening angle
     * bracket. For "<minecraft:stone:3>" the capture is "minecraft:stone", because the path class
     * cannot cross the second colon.
     */
    private static final Pattern TRIUMPH_STACK = Pattern.compile(
            "<([a-z0-9_.-]+:[a-z0-9_./-]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Narrower form of TRIUMPH_STACK that accepts the stack only as the first argument of setIcon,
     * with any whitespace around the parenthesis; "setIcon( <minecraft:apple>)" yields
     * "minecraft:apple".
     */
    private static final Pattern TRIUMPH_ICON = Pattern.compile(
            "setIcon\\s*\\(\\s*<([a-z0-9_.-]+:[a-z0-9_./-]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Finds a quoted id inside a TrophyItem compound written as text. Because [^}]*? cannot cross
     * a closing brace, the id must appear before the first } after the opening brace.
     */
    private static final Pattern TROPHY_ITEM = Pattern.compile(
            "TrophyItem\\s*:\\s*\\{[^}]*?id\\s*:\\s*\"([a-z0-9_.-]+:[a-z0-9_./-]+)\"",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Generic namespace:path literal used for configuration, script, resource and packaged-file
     * scanning. The lookbehind forces a match to start at a token boundary: "item=minecraft:stone"
     * captures "minecraft:stone", while "xminecraft:stone" captures the whole token and never the
     * shorter suffix. Since the path may contain slashes, "minecraft:textures/a.png" is captured
     * whole, and callers then drop it unless it is a censused id.
     */
    private static final Pattern REGISTRY_LITERAL = Pattern.compile(
            "(?<![a-z0-9_.-])([a-z0-9_.-]+:[a-z0-9_./-]+)", Pattern.CASE_INSENSITIVE);
    /**
     * File names under assets/kozem/data/ on the classpath, which scanLiteralReferences reads as
     * machine recipe sources. A name whose resource is absent becomes a read warning, not a
     * failure.
     */
    private static final List<String> CENTRAL_MACHINE_RESOURCES = Arrays.asList(
            "ae-recipes.json", "bloodmagic-recipes.json", "draconic-fusion.json",
            "galacticraft-recipes.json", "horsepower-recipes.json", "mekanism-recipes.json",
            "processing-recipes.json", "quarry-assembler.json", "resonator-recipes.json",
            "thermal-recipes.json");

    /**
     * Volatile because the worker thread writes it and status reads it from whichever thread
     * handles the command. It is display text only; nothing parses it.
     */
    private static volatile String progress = "Idle; no content audit has run since startup.";

    private ContentAudit() {
    }

    /**
     * Runs without a runtime export. runtimeFunctionalReferences is then empty, no export variants
     * are merged, and every coverage flag tied to the export is false.
     */
    static void start(MinecraftServer server, ICommandSender sender) {
        start(server, sender, null);
    }

    /**
     * Capture runs synchronously on the caller, so registries and loaded chunks are read on the
     * thread that called start; only the file scan and report writing move to the worker. A second
     * start while one runs is rejected, and a capture failure releases the gate before returning
     * so the command can be retried.
     */
    static void start(MinecraftServer server, ICommandSender sender, File runtimeExport) {
        if (!RUNNING.compareAndSet(false, true)) {
            KozemTest.message(sender, TextFormatting.YELLOW, "A content audit is already running.");
            return;
        }
        // Declared final and assigned once inside the try so the worker lambda can capture it.
        final Snapshot snapshot;
        try {
            snapshot = Snapshot.capture(server, runtimeExport);
        } catch (Exception error) {
            RUNNING.set(false);
            KozemTest.message(sender, TextFormatting.RED,
                    "Could not prepare content audit: " + error.getMessage());
            return;
        }
        KozemTest.message(sender, TextFormatting.AQUA,
                "Started read-only content audit of " + snapshot.worldRoot.getAbsolutePath());
        progress = "Preparing saved-world file inventory...";
        // The worker performs scan and then write. Any Throwable, errors included, becomes a
        // failure progress text and a red message, and the finally block releases RUNNING in both
        // outcomes.
        Thread worker = new Thread(() -> {
            try {
                Result result = scan(snapshot);
                File report = write(server, result.report);
                progress = "Idle. Latest report: " + report.getAbsolutePath();
                // The message is handed to server.func_152344_a as a task rather than sent from
                // the worker. Its colour is yellow when any read warning was collected, otherwise
                // green.
                server.func_152344_a(() -> KozemTest.message(sender,
                        result.errors.isEmpty() ? TextFormatting.GREEN : TextFormatting.YELLOW,
                        "Content audit complete: " + report.getAbsolutePath()
                                + " (" + result.regionFiles + " region files, "
                                + result.chunks + " chunks, "
                                + result.blockedCandidates + " runtime-blocked, "
                                + result.codeRemovalIncompleteCandidates + " code-removal incomplete, "
                                + result.ownerRetainedCandidates + " explicitly retained, "
                                + result.alreadyAbsentCandidates + " already absent, "
                                + result.errors.size() + " read warning(s))"));
            } catch (Throwable failure) {
                progress = "Idle. Latest audit failed: " + concise(failure);
                server.func_152344_a(() -> KozemTest.message(sender, TextFormatting.RED,
                        "Content audit failed: " + failure.getClass().getSimpleName()
                                + ": " + failure.getMessage()));
            } finally {
                RUNNING.set(false);
            }
        }, "Kozem content audit");
        // Daemon, so a running audit does not keep the JVM alive at shutdown; minimum priority
        // lowers its scheduling weight next to server threads.
        worker.setDaemon(true);
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    /**
     * Aqua while a run is in progress, grey when idle. The text is whatever the last run stored in
     * progress.
     */
    static void status(ICommandSender sender) {
        KozemTest.message(sender, RUNNING.get() ? TextFormatting.AQUA : TextFormatting.GRAY, progress);
    }

    static boolean isRunning() {
        return RUNNING.get();
    }

    /**
     * Size of the live block registry. This includes entries that Snapshot.capture leaves out of
     * its rows as missing-block dummies.
     */
    static int registeredBlockCount() {
        return ForgeRegistries.BLOCKS.getValuesCollection().size();
    }

    /**
     * Null-safe. True only when the block's exact runtime class name equals
     * FORGE_MISSING_BLOCK_DUMMY, so a subclass of that class does not match.
     */
    static boolean isForgeMissingBlockDummy(Block block) {
        return block != null
                && FORGE_MISSING_BLOCK_DUMMY.equals(block.getClass().getName());
    }

    static int registeredItemCount() {
        return ForgeRegistries.ITEMS.getValuesCollection().size();
    }

    /**
     * Counts per extended registry in a fixed insertion order, which becomes the key order of
     * registryCounts in the report. tileEntities is counted by calling registeredTileEntities, so
     * it throws under the same conditions that method does.
     */
    static Map<String, Integer> extendedRegistryCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        counts.put("fluids", FluidRegistry.getRegisteredFluids().size());
        counts.put("enchantments", ForgeRegistries.ENCHANTMENTS.getValuesCollection().size());
        counts.put("potions", ForgeRegistries.POTIONS.getValuesCollection().size());
        counts.put("potionTypes", ForgeRegistries.POTION_TYPES.getValuesCollection().size());
        counts.put("entities", ForgeRegistries.ENTITIES.getValuesCollection().size());
        counts.put("biomes", ForgeRegistries.BIOMES.getValuesCollection().size());
        counts.put("soundEvents", ForgeRegistries.SOUND_EVENTS.getValuesCollection().size());
        counts.put("dimensions", DimensionManager.getIDs().length);
        counts.put("tileEntities", registeredTileEntities().size());
        return counts;
    }

    /**
     * Saved-world presence wins over references. classify(true, true) gives
     * PRESENT_IN_SAVED_WORLD, classify(false, true) gives the referenced label, and only
     * classify(false, false) gives the no-evidence label.
     */
    static String classify(boolean foundInSave, boolean recipeReferenced) {
        if (foundInSave) {
            return "PRESENT_IN_SAVED_WORLD";
        }
        if (recipeReferenced) {
            return "REFERENCED_BUT_NOT_FOUND_IN_SAVE";
        }
        return "REGISTERED_WITHOUT_CURRENT_EVIDENCE";
    }

    /**
     * Returns the lowercased, sorted and de-duplicated ids that appear as setIcon arguments in
     * text.
     */
    static Set<String> triumphIconIdsForText(String text) {
        return matches(TRIUMPH_ICON, text);
    }

    /**
     * Union of bracketed stack ids and TrophyItem ids. Every setIcon argument is itself a
     * bracketed stack, so every icon id is included here as well.
     */
    static Set<String> triumphItemIdsForText(String text) {
        Set<String> ids = matches(TRIUMPH_STACK, text);
        ids.addAll(matches(TROPHY_ITEM, text));
        return ids;
    }

    /**
     * Collects group 1 of each match, lowercased with Locale.ROOT so case-insensitive matches fold
     * together. The TreeSet gives sorted output and drops repeats.
     */
    private static Set<String> matches(Pattern pattern, String text) {
        Set<String> ids = new TreeSet<>();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            ids.add(matcher.group(1).toLowerCase(Locale.ROOT));
        }
        return ids;
    }

    /**
     * Each ...ForNbt and ...ForChunk helper starts a fresh TreeMap, so the result is sorted by key
     * and independent of the caller's running totals; scan and scanActive add these results in
     * with merge.
     */
    static Map<String, Long> itemCountsForNbt(NBTTagCompound root, Set<String> itemIds) {
        Map<String, Long> counts = new TreeMap<>();
        scanItems(root, itemIds, counts);
        return counts;
    }

    static Map<String, Long> itemVariantCountsForNbt(NBTTagCompound root, Set<String> itemIds) {
        Map<String, Long> counts = new TreeMap<>();
        scanItemVariants(root, itemIds, counts);
        return counts;
    }

    /**
     * Counts NBT string values equal to an id in registryIds, plus the machine-content counts from
     * addOpaqueMachineContent.
     */
    static Map<String, Long> registryStringCountsForNbt(NBTTagCompound root, Set<String> registryIds) {
        Map<String, Long> counts = new TreeMap<>();
        scanRegistryStrings(root, registryIds, counts);
        return counts;
    }

    /**
     * Counts numeric enchantment and potion ids, translated into registry names through the
     * current runtime registries.
     */
    static Map<String, Long> numericEffectCountsForNbt(NBTTagCompound root) {
        Map<String, Long> counts = new TreeMap<>();
        scanNumericEffects(root, counts);
        return counts;
    }

    static Map<String, Long> blockStateCountsForChunk(NBTTagCompound root, Map<Integer, String> blockIds) {
        Map<String, Long> states = new TreeMap<>();
        NBTTagCompound level = root.func_150297_b("Level", 10)
                ? root.func_74775_l("Level") : root;
        NBTTagList sections = level.func_150295_c("Sections", 10);
        for (int sectionIndex = 0; sectionIndex < sections.func_74745_c(); sectionIndex++) {
            NBTTagCompound section = sections.func_150305_b(sectionIndex);
            byte[] blocks = section.func_74770_j("Blocks");
            byte[] add = section.func_74770_j("Add");
            byte[] data = section.func_74770_j("Data");
            // A section without exactly 4096 block bytes is skipped whole, because the index
            // arithmetic below assumes one byte per block of a 16x16x16 section.
            if (blocks.length != 4096) {
                continue;
            }
            for (int index = 0; index < blocks.length; index++) {
                int numeric = blocks[index] & 0xff;
                // Add is used only when it holds a nibble for every block (at least 2048 bytes). A
                // shorter or missing array leaves ids in the 0 to 255 range.
                if (add.length >= 2048) {
                    numeric |= nibble(add, index) << 8;
                }
                // Numeric id 0 is skipped, so air is never counted in blockStates.
                if (numeric == 0) {
                    continue;
                }
                String id = blockIds.get(numeric);
                if (id == null) {
                    id = "<unmapped-numeric-id:" + numeric + ">";
                }
                // Metadata defaults to 0 when Data is shorter than one nibble per block.
                int meta = data.length >= 2048 ? nibble(data, index) : 0;
                increment(states, id + "@" + meta, 1L);
            }
        }
        return states;
    }

    /**
     * Counts tile entities by their lowercased id string. An entry whose id is absent reads as an
     * empty string and is ignored.
     */
    static Map<String, Long> tileEntityCountsForChunk(NBTTagCompound root) {
        Map<String, Long> counts = new TreeMap<>();
        NBTTagCompound level = root.func_150297_b("Level", 10)
                ? root.func_74775_l("Level") : root;
        NBTTagList tiles = level.func_150295_c("TileEntities", 10);
        for (int index = 0; index < tiles.func_74745_c(); index++) {
            String id = tiles.func_150305_b(index).func_74779_i("id").toLowerCase(Locale.ROOT);
            if (!id.isEmpty()) {
                increment(counts, id, 1L);
            }
        }
        return counts;
    }

    /**
     * Same counting as tileEntityCountsForChunk, applied to the chunk's Entities list. Only the
     * list's own entries are counted, not compounds nested inside them.
     */
    static Map<String, Long> entityCountsForChunk(NBTTagCompound root) {
        Map<String, Long> counts = new TreeMap<>();
        NBTTagCompound level = root.func_150297_b("Level", 10)
                ? root.func_74775_l("Level") : root;
        NBTTagList entities = level.func_150295_c("Entities", 10);
        for (int index = 0; index < entities.func_74745_c(); index++) {
            String id = entities.func_150305_b(index).func_74779_i("id").toLowerCase(Locale.ROOT);
            if (!id.isEmpty()) {
                increment(counts, id, 1L);
            }
        }
        return counts;
    }

    /**
     * Each byte of the Biomes array is one column, so a 256-byte array adds 256 counts spread
     * across biome names. A byte the current biome registry cannot resolve, or one that resolves
     * to a biome without a registry name, is dropped.
     */
    static Map<String, Long> biomeCountsForChunk(NBTTagCompound root) {
        Map<String, Long> counts = new TreeMap<>();
        NBTTagCompound level = root.func_150297_b("Level", 10)
                ? root.func_74775_l("Level") : root;
        for (byte raw : level.func_74770_j("Biomes")) {
            Biome biome = Biome.func_150568_d(raw & 0xff);
            if (biome != null && biome.getRegistryName() != null) {
                increment(counts, biome.getRegistryName().toString(), 1L);
            }
        }
        return counts;
    }

    /**
     * Maps a world-relative region path to the dimension id string used elsewhere as a key.
     * region/r.0.0.mca gives "0", DIM-1/region/r.0.0.mca gives "-1", and any other path gives
     * null. Backslashes are normalised first so Windows paths match.
     */
    static String dimensionIdForWorldPath(String relativePath) {
        String normalized = relativePath.replace('\\', '/');
        if (normalized.startsWith("region/")) {
            return "0";
        }
        Matcher matcher = Pattern.compile("(?:^|/)DIM(-?[0-9]+)/(?:region|poi)/").matcher(normalized);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Reads a 4-bit value where two entries share each byte: even indexes sit in the low nibble
     * and odd indexes in the high one. Index 5 reads byte 2 shifted right by 4. The shift happens
     * before the mask, so a sign-extended negative byte still yields 0 to 15.
     */
    private static int nibble(byte[] values, int index) {
        return values[index >> 1] >> ((index & 1) * 4) & 0x0f;
    }

    /**
     * Runs on the worker thread and reads only the Snapshot captured earlier plus files on disk.
     * It walks every world file in a stable order and adds per-chunk and per-file counts into
     * local totals. It then derives block totals, per-registry rows, review correlations and a
     * fingerprint before assembling the report map in a fixed key order.
     */
    private static Result scan(Snapshot snapshot) {
        long started = System.currentTimeMillis();
        Map<String, Long> blockStates = new TreeMap<>();
        Map<String, Long> itemCounts = new TreeMap<>();
        Map<String, Long> itemVariantCounts = new TreeMap<>();
        Map<String, Long> registryStringCounts = new TreeMap<>();
        Map<String, Long> numericEffectCounts = new TreeMap<>();
        Map<String, Long> tileEntityCounts = new TreeMap<>();
        Map<String, Long> entityCounts = new TreeMap<>();
        Map<String, Long> biomeCounts = new TreeMap<>();
        Map<String, Long> dimensionRegionFiles = new TreeMap<>();
        List<String> errors = new ArrayList<>();
        List<String> ignoredNonNbtControlFiles = new ArrayList<>();
        int regionFiles = 0;
        int chunks = 0;
        int nbtFiles = 0;
        List<File> files = new ArrayList<>();
        // Files are sorted by absolute path, so the order of readWarnings and progress updates
        // repeats between runs on the same save; the TreeMap totals do not depend on order.
        collect(snapshot.worldRoot, files);
        Collections.sort(files, (left, right) -> left.getAbsolutePath().compareTo(right.getAbsolutePath()));
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            // .mca and .mcr files are both parsed by scanRegion with the same sector layout.
            if (name.endsWith(".mca") || name.endsWith(".mcr")) {
                regionFiles++;
                String dimension = dimensionIdForWorldPath(
                        relative(snapshot.worldRoot, file));
                if (dimension != null) {
                    increment(dimensionRegionFiles, dimension, 1L);
                }
                chunks += scanRegion(snapshot, file, blockStates, itemCounts, itemVariantCounts,
                        registryStringCounts, tileEntityCounts, entityCounts, biomeCounts,
                        numericEffectCounts, errors);
                // Progress is refreshed once per 25 region files, for example after the 25th and
                // the 50th.
                if (regionFiles % 25 == 0) {
                    progress = "Scanning saved regions: " + regionFiles + " file(s), " + chunks + " chunk(s)...";
                }
            } else if (name.endsWith(".dat")) {
                String relative = relative(snapshot.worldRoot, file);
                // Listed control files are recorded under ignoredKnownNonNbtControlFiles instead
                // of being parsed, so they never produce read warnings.
                if (isKnownNonNbtControlFile(relative)) {
                    ignoredNonNbtControlFiles.add(relative);
                    continue;
                }
                try {
                    NBTTagCompound data = readNbt(file);
                    merge(itemCounts, itemCountsForNbt(data, snapshot.itemIds));
                    merge(itemVariantCounts, itemVariantCountsForNbt(data, snapshot.itemIds));
                    if (!isRegistrySnapshotNbt(relative)) {
                        // level.dat is treated as a registry snapshot, so its registry
                        // strings are not counted as saved content.
                        merge(registryStringCounts, registryStringCountsForNbt(data, snapshot.censusIds));
                    }
                    merge(numericEffectCounts, numericEffectCountsForNbt(data));
                    nbtFiles++;
                } catch (Exception error) {
                    errors.add(relative + ": " + concise(error));
                }
            }
        }
        progress = "Correlating saved evidence with runtime registries and recipes...";
        // Literal scanning runs after the world files, so its warnings follow theirs in
        // readWarnings.
        LiteralReferences literalReferences = scanLiteralReferences(snapshot, errors);

        // Collapses blockStates into plain ids by cutting at the last @: minecraft:wool@14 and
        // minecraft:wool@0 both add into minecraft:wool.
        Map<String, Long> blockCounts = new TreeMap<>();
        for (Map.Entry<String, Long> entry : blockStates.entrySet()) {
            String key = entry.getKey();
            int split = key.lastIndexOf('@');
            increment(blockCounts, split < 0 ? key : key.substring(0, split), entry.getValue());
        }
        List<Map<String, Object>> blocks = new ArrayList<>();
        // The recipe sets hold item ids, so a block row is checked through its itemId rather than
        // its block id.
        for (RegistryRow row : snapshot.blocks) {
            long count = value(blockCounts, row.id);
            boolean recipe = snapshot.recipeInputs.contains(row.itemId)
                    || snapshot.recipeOutputs.contains(row.itemId);
            Map<String, Object> json = row.baseJson();
            json.put("savedBlockCount", count);
            json.put("recipeReferenced", recipe);
            json.put("classification", classify(count > 0, recipe));
            json.put("removalDecision", "REVIEW_REQUIRED");
            blocks.add(json);
        }
        // Items also record triumph icon and script flags. The icon flag is reported but does not
        // feed the classification; script references do.
        List<Map<String, Object>> items = new ArrayList<>();
        for (RegistryRow row : snapshot.items) {
            long count = value(itemCounts, row.id);
            boolean input = snapshot.recipeInputs.contains(row.id);
            boolean output = snapshot.recipeOutputs.contains(row.id);
            boolean triumphIcon = snapshot.triumphIconCounts.containsKey(row.id);
            boolean triumphReference = snapshot.triumphReferences.contains(row.id);
            Map<String, Object> json = row.baseJson();
            json.put("savedNbtItemCount", count);
            json.put("craftingOrFurnaceInput", input);
            json.put("craftingOrFurnaceOutput", output);
            json.put("triumphIconReferenced", triumphIcon);
            json.put("triumphScriptReferenced", triumphReference);
            json.put("classification", classify(count > 0,
                    input || output || triumphReference));
            json.put("removalDecision", "REVIEW_REQUIRED");
            items.add(json);
        }

        // Insertion order here is the key order of the evidence object in the JSON. The same map
        // is hashed for the fingerprint, so adding or reordering keys changes the fingerprint.
        Map<String, Object> evidence = new LinkedHashMap<>();
        evidence.put("blockStates", blockStates);
        evidence.put("itemCounts", itemCounts);
        evidence.put("savedItemMetadataVariantCounts", itemVariantCounts);
        evidence.put("recipeInputs", snapshot.recipeInputs);
        evidence.put("recipeOutputs", snapshot.recipeOutputs);
        evidence.put("triumphIconCounts", snapshot.triumphIconCounts);
        evidence.put("triumphItemReferences", snapshot.triumphReferences);
        evidence.put("savedRegistryStringCounts", registryStringCounts);
        evidence.put("savedNumericEnchantmentAndPotionCounts", numericEffectCounts);
        evidence.put("savedTileEntityCounts", tileEntityCounts);
        evidence.put("savedEntityCounts", entityCounts);
        evidence.put("savedBiomeColumnCounts", biomeCounts);
        evidence.put("savedDimensionRegionFileCounts", dimensionRegionFiles);
        evidence.put("activeLoadedBlockCounts", snapshot.active.blockCounts);
        evidence.put("activeLoadedItemCounts", snapshot.active.itemCounts);
        evidence.put("activeLoadedItemMetadataVariantCounts", snapshot.active.itemVariantCounts);
        evidence.put("activeLoadedRegistryStringCounts", snapshot.active.registryStringCounts);
        evidence.put("activeLoadedNumericEnchantmentAndPotionCounts", snapshot.active.numericEffectCounts);
        evidence.put("activeLoadedTileEntityCounts", snapshot.active.tileEntityCounts);
        evidence.put("activeLoadedEntityCounts", snapshot.active.entityCounts);
        evidence.put("activeDimensionCounts", snapshot.active.dimensionCounts);
        evidence.put("extendedRegistries", snapshot.extendedRegistries);
        evidence.put("itemMetadataVariants", snapshot.itemMetadataVariants);
        evidence.put("effectiveRuntimeFunctionalReferences", snapshot.runtimeFunctionalReferences);
        evidence.put("effectiveRuntimeExport", snapshot.runtimeExport == null
                ? null : snapshot.runtimeExport.getAbsolutePath());
        evidence.put("centralMachineRecipeReferences", literalReferences.centralMachine);
        evidence.put("guideReferences", literalReferences.guide);
        evidence.put("configurationAndScriptLiteralReferences", literalReferences.configuration);
        evidence.put("packagedFunctionalReferences", literalReferences.packagedFunctional);
        evidence.put("nonFunctionalCatalogLiteralReferences", literalReferences.catalog);
        evidence.put("blocks", blocks);
        evidence.put("items", items);
        // Removal rows and unresolved rows are stored as evidence too. The unresolved rows are
        // also passed to nextRemovalReviewCandidates, which copies each into a new map, so the two
        // lists share no row maps.
        RemovalResult removal = correlateRemovalReview(
                snapshot, blockCounts, itemCounts, registryStringCounts, literalReferences);
        evidence.put("reviewedRemovalCandidates", removal.rows);
        List<Map<String, Object>> unresolved = correlateUnresolvedReview(
                snapshot, blockCounts, itemCounts, registryStringCounts, literalReferences);
        evidence.put("unresolvedReviewCandidates", unresolved);
        evidence.put("nextRemovalReviewCandidates", nextRemovalReviewCandidates(snapshot,
                blockCounts, itemVariantCounts, registryStringCounts, tileEntityCounts,
                entityCounts, biomeCounts, numericEffectCounts, dimensionRegionFiles,
                literalReferences, unresolved));
        // The hash covers only the evidence map. generatedAtEpochMs, scan timings, warnings and
        // the manifest paths added later sit outside it and do not change it.
        String fingerprint = sha256(COMPACT.toJson(evidence).getBytes(StandardCharsets.UTF_8));

        // Report keys are inserted in display order. write later appends nextRemovalReviewManifest
        // after evidence.
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("format", FORMAT);
        report.put("mode", "READ_ONLY_REVIEWED_REMOVAL_AUDIT");
        report.put("generatedAtEpochMs", System.currentTimeMillis());
        report.put("minecraft", "1.12.2");
        report.put("worldDirectory", snapshot.worldRoot.getAbsolutePath());
        report.put("evidenceFingerprintSha256", fingerprint);
        // Fixed statements copied into every report; none of them is computed from this scan.
        report.put("safety", Arrays.asList(
                "No world, registry, recipe, configuration, or Git state was modified by this audit.",
                "Absence from this report is not permission to remove content.",
                "Loaded chunks, tile entities, and entities were snapshotted on the server thread without saving them.",
                "Counts are evidence occurrences and may include duplicate player snapshots; they are not inventory totals.",
                "Generic registry strings in NBT are evidence, but mod-specific external databases still require adapters.",
                "Runtime evidence blocks removal; only exact owner-approved active dependencies may remain registered."));
        // Coverage values are literals, except those tied to runtimeExport, which are true
        // whenever start received a non-null export file.
        Map<String, Object> coverage = new LinkedHashMap<>();
        coverage.put("runtimeBlockRegistry", true);
        coverage.put("runtimeItemRegistry", true);
        coverage.put("runtimeFluidRegistry", true);
        coverage.put("runtimeEnchantmentRegistry", true);
        coverage.put("runtimePotionAndPotionTypeRegistries", true);
        coverage.put("runtimeEntityRegistry", true);
        coverage.put("runtimeBiomeRegistry", true);
        coverage.put("runtimeSoundEventRegistry", true);
        coverage.put("runtimeDimensionRegistry", true);
        coverage.put("runtimeCreativeMetadataVariants", true);
        coverage.put("runtimeJeiIngredientMetadataVariants", snapshot.runtimeExport != null);
        coverage.put("allPossibleItemMetadataVariants", false);
        coverage.put("savedAndActiveTileEntityIds", true);
        coverage.put("savedAndActiveEntityIds", true);
        coverage.put("savedAnvilBlockIdsAndMetadata", true);
        coverage.put("recursiveItemStackShapedNbt", true);
        coverage.put("vanillaCraftingRecipes", true);
        coverage.put("furnaceRecipes", true);
        coverage.put("triumphAdvancementScripts", true);
        coverage.put("kozemCentralMachineRecipeResources", true);
        coverage.put("thirdPartyDynamicMachineRecipeRegistries", snapshot.runtimeExport != null);
        coverage.put("effectiveRuntimeMachineRecipeExport", snapshot.runtimeExport != null);
        coverage.put("triumphAndKozemGuideLiteralReferences", true);
        coverage.put("lootAndVillagerTrades", snapshot.runtimeExport != null);
        coverage.put("effectiveRuntimeLootAndVillagerTradeExport", snapshot.runtimeExport != null);
        coverage.put("ae2AndOtherOpaqueStorage", false);
        coverage.put("recursiveOpaqueNbtRegistryStrings", true);
        coverage.put("configurationAndScriptLiteralReferences", true);
        coverage.put("packagedModCodeAndFunctionalResourceReferences", true);
        coverage.put("generatedCatalogReferencesSeparatedFromBlockers", true);
        coverage.put("constructedConfigurationAndScriptReferences", false);
        coverage.put("activeUnsavedChunkBlocksAndNbt", true);
        coverage.put("reviewedRemovalManifest", true);
        report.put("coverage", coverage);
        Map<String, Object> scan = new LinkedHashMap<>();
        scan.put("regionFiles", regionFiles);
        scan.put("chunks", chunks);
        scan.put("nbtFiles", nbtFiles);
        scan.put("triumphScriptFiles", snapshot.triumphScriptFiles);
        scan.put("triumphReadWarnings", snapshot.triumphWarnings);
        scan.put("activeLoadedChunks", snapshot.active.chunks);
        scan.put("activeNbtSerializationWarnings", snapshot.active.warnings);
        scan.put("configurationAndScriptFiles", literalReferences.configurationFiles);
        scan.put("durationMs", System.currentTimeMillis() - started);
        scan.put("ignoredKnownNonNbtControlFiles", ignoredNonNbtControlFiles);
        scan.put("readWarnings", errors);
        report.put("scan", scan);
        // blocks and items count Snapshot rows, which leave out missing-block dummies and unnamed
        // entries. tileEntityIdsObserved counts distinct ids seen saved or loaded: saved {a, b}
        // and active {b, c} give 3.
        Map<String, Object> registryCounts = new LinkedHashMap<>();
        registryCounts.put("blocks", snapshot.blocks.size());
        registryCounts.put("items", snapshot.items.size());
        registryCounts.putAll(snapshot.extendedRegistryCounts);
        registryCounts.put("tileEntityIdsObserved", unionSize(tileEntityCounts, snapshot.active.tileEntityCounts));
        report.put("registryCounts", registryCounts);
        report.put("removalReview", removal.summary(snapshot.review));
        report.put("evidence", evidence);
        return new Result(report, errors, regionFiles, chunks,
                removal.blocked, removal.codeRemovalIncomplete,
                removal.ownerRetained, removal.alreadyAbsent);
    }

    /**
     * Exact match after slash normalisation, so only that one world-relative path is skipped. The
     * comparison is case-sensitive.
     */
    static boolean isKnownNonNbtControlFile(String relativePath) {
        return "EnderStorage/lock.dat".equals(relativePath.replace('\\', '/'));
    }

    /**
     * Parses a region file directly. The header is a 4096-byte table of 1024 big-endian location
     * ints, each a 3-byte sector offset and a 1-byte sector count. Each chunk then has a 4-byte
     * length, a compression byte and the payload. A broken chunk adds a warning naming its local
     * x,z and the loop continues; a file-level failure adds one warning for the file. Returns the
     * number of chunks whose NBT was parsed.
     */
    private static int scanRegion(Snapshot snapshot, File file,
            Map<String, Long> blockStates, Map<String, Long> itemCounts,
            Map<String, Long> itemVariantCounts, Map<String, Long> registryStringCounts,
            Map<String, Long> tileEntityCounts, Map<String, Long> entityCounts,
            Map<String, Long> biomeCounts,
            Map<String, Long> numericEffectCounts, List<String> errors) {
        int chunks = 0;
        try (RandomAccessFile region = new RandomAccessFile(file, "r")) {
            if (region.length() < 4096L) {
                throw new IllegalStateException("region header is shorter than 4096 bytes");
            }
            // A table index maps to local chunk coordinates as x = index & 31 and z = index >> 5,
            // so index 33 is chunk 1,1. A location of 0x00000201 means sector 2 and one sector:
            // the chunk starts at byte 8192 and may be at most 4092 bytes long.
            for (int index = 0; index < 1024; index++) {
                region.seek(index * 4L);
                int location = region.readInt();
                int sector = location >>> 8;
                int sectors = location & 0xff;
                // An entry with no offset or no sectors marks a chunk that was never written; it
                // is neither counted nor warned about.
                if (sector == 0 || sectors == 0) {
                    continue;
                }
                int x = index & 31;
                int z = index >> 5;
                try {
                    long offset = sector * 4096L;
                    // The offset plus the 5 header bytes must fit inside the file before seeking
                    // there.
                    if (offset + 5L > region.length()) {
                        throw new IllegalStateException("chunk offset is outside file");
                    }
                    region.seek(offset);
                    int length = region.readInt();
                    int maximum = sectors * 4096 - 4;
                    // length includes the compression byte, so it must be more than 1. It must
                    // also fit within the allotted sectors minus the length field, and within the
                    // file. The payload read is length - 1 bytes.
                    if (length <= 1 || length > maximum || offset + 4L + length > region.length()) {
                        throw new IllegalStateException("invalid compressed chunk length " + length);
                    }
                    int compression = region.readUnsignedByte();
                    byte[] compressed = new byte[length - 1];
                    region.readFully(compressed);
                    InputStream payload;
                    // Type 1 is GZip and type 2 is zlib. Any other value becomes a warning for
                    // this chunk only.
                    if (compression == 1) {
                        payload = new GZIPInputStream(new ByteArrayInputStream(compressed));
                    } else if (compression == 2) {
                        payload = new InflaterInputStream(new ByteArrayInputStream(compressed));
                    } else {
                        throw new IllegalStateException("unsupported region compression " + compression);
                    }
                    try (DataInputStream input = new DataInputStream(payload)) {
                        NBTTagCompound chunk = CompressedStreamTools.func_74794_a(input);
                        // The same parsed chunk feeds every counter, using the item and census
                        // sets from the Snapshot. chunks increments only when all the counters ran
                        // without throwing.
                        merge(blockStates, blockStateCountsForChunk(chunk, snapshot.numericBlockIds));
                        merge(itemCounts, itemCountsForNbt(chunk, snapshot.itemIds));
                        merge(itemVariantCounts, itemVariantCountsForNbt(chunk, snapshot.itemIds));
                        merge(registryStringCounts, registryStringCountsForNbt(chunk, snapshot.censusIds));
                        merge(tileEntityCounts, tileEntityCountsForChunk(chunk));
                        merge(entityCounts, entityCountsForChunk(chunk));
                        merge(biomeCounts, biomeCountsForChunk(chunk));
                        merge(numericEffectCounts, numericEffectCountsForNbt(chunk));
                        chunks++;
                    }
                } catch (Exception error) {
                    errors.add(relative(snapshot.worldRoot, file) + " chunk " + x + "," + z
                            + ": " + concise(error));
                }
            }
        } catch (Exception error) {
            errors.add(relative(snapshot.worldRoot, file) + ": " + concise(error));
        }
        return chunks;
    }

    /**
     * First reads the file as compressed NBT. On any failure the file is reopened and read as
     * uncompressed NBT, and only a failure of that second read reaches the caller.
     */
    private static NBTTagCompound readNbt(File file) throws Exception {
        try (InputStream input = new FileInputStream(file)) {
            return CompressedStreamTools.func_74796_a(input);
        } catch (Exception compressedFailure) {
            try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
                return CompressedStreamTools.func_74794_a(input);
            }
        }
    }

    /**
     * Walks compounds and lists depth-first. A compound counts as a stack when it has a string id
     * (tag type 8) found in itemIds and a numeric Count (type 99 accepts any numeric tag). The
     * stack size is added, with a zero or negative Count counted as 1. Children are still visited,
     * so stacks nested inside another stack's tag, such as container contents, are counted too.
     * The id is matched as stored, without lowercasing.
     */
    private static void scanItems(NBTBase value, Set<String> itemIds, Map<String, Long> counts) {
        if (value instanceof NBTTagCompound) {
            NBTTagCompound compound = (NBTTagCompound) value;
            String id = compound.func_150297_b("id", 8) ? compound.func_74779_i("id") : null;
            if (id != null && itemIds.contains(id) && compound.func_150297_b("Count", 99)) {
                increment(counts, id, Math.max(1, compound.func_74762_e("Count")));
            }
            for (String key : compound.func_150296_c()) {
                scanItems(compound.func_74781_a(key), itemIds, counts);
            }
        } else if (value instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) value;
            for (int index = 0; index < list.func_74745_c(); index++) {
                scanItems(list.func_179238_g(index), itemIds, counts);
            }
        }
    }

    /**
     * Same walk and matching as scanItems, except that the id is lowercased first and the key
     * includes Damage. A stack {id: minecraft:wool, Count: 3, Damage: 14} adds 3 to
     * minecraft:wool@14; a missing Damage uses 0.
     */
    private static void scanItemVariants(NBTBase value, Set<String> itemIds,
            Map<String, Long> counts) {
        if (value instanceof NBTTagCompound) {
            NBTTagCompound compound = (NBTTagCompound) value;
            String id = compound.func_150297_b("id", 8)
                    ? compound.func_74779_i("id").toLowerCase(Locale.ROOT) : null;
            if (id != null && itemIds.contains(id) && compound.func_150297_b("Count", 99)) {
                int metadata = compound.func_150297_b("Damage", 99)
                        ? compound.func_74762_e("Damage") : 0;
                increment(counts, id + "@" + metadata, Math.max(1, compound.func_74762_e("Count")));
            }
            for (String key : compound.func_150296_c()) {
                scanItemVariants(compound.func_74781_a(key), itemIds, counts);
            }
        } else if (value instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) value;
            for (int index = 0; index < list.func_74745_c(); index++) {
                scanItemVariants(list.func_179238_g(index), itemIds, counts);
            }
        }
    }


    /**
     * Counts every string tag in the tree whose lowercased value is in registryIds, whatever key
     * it sits under, so one stack can add counts for its own id and for ids in its nested tags.
     * Each compound is also passed to addOpaqueMachineContent before its children are visited.
     */
    private static void scanRegistryStrings(NBTBase value, Set<String> registryIds, Map<String, Long> counts) {
        if (value instanceof NBTTagString) {
            String id = ((NBTTagString) value).func_150285_a_().toLowerCase(Locale.ROOT);
            if (registryIds.contains(id)) {
                increment(counts, id, 1L);
            }
        } else if (value instanceof NBTTagCompound) {
            NBTTagCompound compound = (NBTTagCompound) value;
            addOpaqueMachineContent(compound, registryIds, counts);
            for (String key : compound.func_150296_c()) {
                scanRegistryStrings(compound.func_74781_a(key), registryIds, counts);
            }
        } else if (value instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) value;
            for (int index = 0; index < list.func_74745_c(); index++) {
                scanRegistryStrings(list.func_179238_g(index), registryIds, counts);
            }
        }
    }

    /**
     * Enchantment lists use a numeric id field and effect lists a numeric Id field. Each number is
     * looked up in the live registry and counted under its registry name; unknown numbers are
     * dropped. Every child is still visited afterwards, so nested stacks, such as those inside
     * containers, add their own effects.
     */
    private static void scanNumericEffects(NBTBase value, Map<String, Long> counts) {
        if (value instanceof NBTTagCompound) {
            NBTTagCompound compound = (NBTTagCompound) value;
            for (String key : Arrays.asList("ench", "StoredEnchantments")) {
                NBTTagList list = compound.func_150295_c(key, 10);
                for (int index = 0; index < list.func_74745_c(); index++) {
                    Enchantment enchantment = Enchantment.func_185262_c(
                            list.func_150305_b(index).func_74762_e("id"));
                    if (enchantment != null && enchantment.getRegistryName() != null) {
                        increment(counts, enchantment.getRegistryName().toString(), 1L);
                    }
                }
            }
            for (String key : Arrays.asList("ActiveEffects", "CustomPotionEffects")) {
                NBTTagList list = compound.func_150295_c(key, 10);
                for (int index = 0; index < list.func_74745_c(); index++) {
                    Potion potion = Potion.func_188412_a(
                            list.func_150305_b(index).func_74762_e("Id"));
                    if (potion != null && potion.getRegistryName() != null) {
                        increment(counts, potion.getRegistryName().toString(), 1L);
                    }
                }
            }
            for (String key : compound.func_150296_c()) {
                scanNumericEffects(compound.func_74781_a(key), counts);
            }
        } else if (value instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) value;
            for (int index = 0; index < list.func_74745_c(); index++) {
                scanNumericEffects(list.func_179238_g(index), counts);
            }
        }
    }

    /**
     * Adds counts for content stored as numbers or machine fields instead of as a registry string.
     * A compound whose lowercased id contains both turbine and rotor adds its blades value under
     * one fixed id. Each Attachments entry maps, through a string id matched by suffix or through
     * a number, to one of four fixed ids; unmatched attachments add nothing.
     */
    private static void addOpaqueMachineContent(NBTTagCompound compound, Set<String> registryIds,
            Map<String, Long> counts) {
        String tileId = compound.func_150297_b("id", 8)
                ? compound.func_74779_i("id").toLowerCase(Locale.ROOT) : "";
        if (tileId.contains("turbine") && tileId.contains("rotor")
                && compound.func_150297_b("blades", 99)) {
            incrementIfReviewed(counts, registryIds, "mekanismgenerators:turbineblade",
                    Math.max(0, compound.func_74762_e("blades")));
        }
        // Attachments must be a list (tag type 9); any other tag under that key is ignored.
        if (!compound.func_150297_b("Attachments", 9)) {
            return;
        }
        NBTTagList attachments = compound.func_150295_c("Attachments", 10);
        for (int index = 0; index < attachments.func_74745_c(); index++) {
            NBTTagCompound attachment = attachments.func_150305_b(index);
            String reviewed = null;
            if (attachment.func_150297_b("id", 8)) {
                String id = attachment.func_74779_i("id").toLowerCase(Locale.ROOT);
                // String ids are matched by suffix only, so any namespace ending in, for example,
                // :servo_item counts as the same servo id.
                if (id.endsWith(":servo_fluid") || id.endsWith(":servo_item")) {
                    reviewed = "thermaldynamics:servo";
                } else if (id.endsWith(":filter_fluid") || id.endsWith(":filter_item")) {
                    reviewed = "thermaldynamics:filter";
                } else if (id.endsWith(":retriever_fluid") || id.endsWith(":retriever_item")) {
                    reviewed = "thermaldynamics:retriever";
                } else if (id.endsWith(":relay")) {
                    reviewed = "thermaldynamics:relay";
                }
            } else if (attachment.func_150297_b("id", 99)) {
                int legacy = attachment.func_74762_e("id");
                if (legacy == 1 || legacy == 2) {
                    reviewed = "thermaldynamics:servo";
                } else if (legacy == 3 || legacy == 4) {
                    reviewed = "thermaldynamics:filter";
                } else if (legacy == 5 || legacy == 6) {
                    reviewed = "thermaldynamics:retriever";
                } else if (legacy == 7) {
                    reviewed = "thermaldynamics:relay";
                }
            }
            if (reviewed != null) {
                incrementIfReviewed(counts, registryIds, reviewed, 1L);
            }
        }
    }

    /**
     * Counts only positive amounts and only censused ids, so a rotor with 0 blades, or an id
     * outside registryIds, leaves counts unchanged.
     */
    private static void incrementIfReviewed(Map<String, Long> counts, Set<String> registryIds,
            String id, long amount) {
        if (amount > 0L && registryIds.contains(id)) increment(counts, id, amount);
    }

    /**
     * For each requested removal, builds an ordered list of every kind of evidence found for the
     * id. That list, together with whether the id is still registered as a block or item, goes to
     * RemovalReview.auditedDisposition. The returned disposition is tallied into one of four
     * counters; any value other than the three named ones counts as already absent. Packaged mod
     * references are not checked here, and catalog paths appear in the row only as listed paths.
     */
    private static RemovalResult correlateRemovalReview(Snapshot snapshot,
            Map<String, Long> savedBlocks, Map<String, Long> savedItems,
            Map<String, Long> savedRegistryStrings, LiteralReferences references) {
        RemovalResult result = new RemovalResult();
        for (RemovalReview.Entry entry : snapshot.review.requested()) {
            String id = entry.id;
            boolean blockRegistered = snapshot.blockIds.contains(id);
            boolean itemRegistered = snapshot.itemIds.contains(id);
            List<String> blockers = new ArrayList<>();
            addBlocker(blockers, value(savedBlocks, id) > 0L, "SAVED_BLOCK");
            addBlocker(blockers, value(snapshot.active.blockCounts, id) > 0L,
                    "ACTIVE_LOADED_BLOCK");
            addBlocker(blockers, value(savedItems, id) > 0L, "SAVED_ITEM_STACK");
            addBlocker(blockers, value(snapshot.active.itemCounts, id) > 0L, "ACTIVE_LOADED_ITEM_STACK");
            addBlocker(blockers, value(savedRegistryStrings, id) > 0L,
                    "SAVED_NBT_REGISTRY_STRING");
            addBlocker(blockers, value(snapshot.active.registryStringCounts, id) > 0L,
                    "ACTIVE_NBT_REGISTRY_STRING");
            addBlocker(blockers, snapshot.recipeInputs.contains(id), "CRAFTING_OR_FURNACE_INPUT");
            addBlocker(blockers, snapshot.recipeOutputs.contains(id), "CRAFTING_OR_FURNACE_OUTPUT");
            addBlocker(blockers, snapshot.triumphReferences.contains(id), "TRIUMPH_REFERENCE");
            addBlocker(blockers, snapshot.runtimeFunctionalReferences.contains(id),
                    "EFFECTIVE_RUNTIME_RECIPE_LOOT_OR_TRADE_REFERENCE");
            addBlocker(blockers, references.centralMachine.containsKey(id),
                    "KOZEM_MACHINE_RECIPE_REFERENCE");
            addBlocker(blockers, references.guide.containsKey(id), "KOZEM_GUIDE_REFERENCE");
            addBlocker(blockers, references.configuration.containsKey(id),
                    "CONFIGURATION_OR_SCRIPT_LITERAL_REFERENCE");
            String disposition = RemovalReview.auditedDisposition(id,
                    blockRegistered || itemRegistered, blockers);
            if ("BLOCKED_RUNTIME_EVIDENCE".equals(disposition)) result.blocked++;
            else if ("CODE_REMOVAL_INCOMPLETE".equals(disposition)) result.codeRemovalIncomplete++;
            else if ("OWNER_RETAINED_ACTIVE_DEPENDENCY".equals(disposition)) result.ownerRetained++;
            else result.alreadyAbsent++;

            // Starts from the manifest entry's own JSON and appends the counts and flags behind
            // each blocker, so every blocker label can be traced to a number or flag in the same
            // row.
            Map<String, Object> row = entry.reviewJson();
            row.put("blockRegistered", blockRegistered);
            row.put("itemRegistered", itemRegistered);
            row.put("savedBlockCount", value(savedBlocks, id));
            row.put("activeLoadedBlockCount", value(snapshot.active.blockCounts, id));
            row.put("savedItemStackCount", value(savedItems, id));
            row.put("activeLoadedItemStackCount", value(snapshot.active.itemCounts, id));
            row.put("savedNbtRegistryStringCount", value(savedRegistryStrings, id));
            row.put("activeNbtRegistryStringCount",
                    value(snapshot.active.registryStringCounts, id));
            row.put("craftingOrFurnaceInput", snapshot.recipeInputs.contains(id));
            row.put("craftingOrFurnaceOutput", snapshot.recipeOutputs.contains(id));
            row.put("triumphReferenced", snapshot.triumphReferences.contains(id));
            row.put("effectiveRuntimeReferenced",
                    snapshot.runtimeFunctionalReferences.contains(id));
            row.put("centralMachineRecipeResources", paths(references.centralMachine, id));
            row.put("guideResources", paths(references.guide, id));
            row.put("configurationOrScriptPaths", paths(references.configuration, id));
            row.put("nonFunctionalCatalogPaths", paths(references.catalog, id));
            row.put("runtimeBlockers", blockers);
            row.put("runtimeDisposition", disposition);
            result.rows.add(row);
        }
        return result;
    }

    /**
     * Shared by the blocker and evidence lists. It appends the label only when present is true, so
     * label order follows call order.
     */
    private static void addBlocker(List<String> blockers, boolean present, String blocker) {
        if (present) blockers.add(blocker);
    }

    /**
     * Lists manifest entries that are still unresolved, with the same counts as requested
     * removals. The classification depends only on whether evidenceForId found anything, and
     * nextDecision is always owner review.
     */
    private static List<Map<String, Object>> correlateUnresolvedReview(
            Snapshot snapshot, Map<String, Long> savedBlocks, Map<String, Long> savedItems,
            Map<String, Long> savedRegistryStrings, LiteralReferences references) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (RemovalReview.Entry entry : snapshot.review.unresolved()) {
            List<String> evidence = evidenceForId(snapshot, entry.id, savedBlocks, savedItems,
                    savedRegistryStrings, references);
            Map<String, Object> row = entry.reviewJson();
            row.put("blockRegistered", snapshot.blockIds.contains(entry.id));
            row.put("itemRegistered", snapshot.itemIds.contains(entry.id));
            row.put("savedBlockCount", value(savedBlocks, entry.id));
            row.put("activeLoadedBlockCount", value(snapshot.active.blockCounts, entry.id));
            row.put("savedItemStackCount", value(savedItems, entry.id));
            row.put("activeLoadedItemStackCount", value(snapshot.active.itemCounts, entry.id));
            row.put("savedNbtRegistryStringCount", value(savedRegistryStrings, entry.id));
            row.put("activeNbtRegistryStringCount",
                    value(snapshot.active.registryStringCounts, entry.id));
            row.put("evidence", evidence);
            row.put("classification", evidence.isEmpty()
                    ? "NO_RUNTIME_OR_SOURCE_EVIDENCE_FOUND"
                    : "EVIDENCE_PRESENT_RETAIN_PENDING_REVIEW");
            row.put("nextDecision", "OWNER_REVIEW_REQUIRED");
            rows.add(row);
        }
        return rows;
    }

    /**
     * Same checks as the blocker list in correlateRemovalReview, in the same order, plus one for
     * packaged mod code and functional resources.
     */
    private static List<String> evidenceForId(Snapshot snapshot, String id,
            Map<String, Long> savedBlocks, Map<String, Long> savedItems,
            Map<String, Long> savedRegistryStrings, LiteralReferences references) {
        List<String> evidence = new ArrayList<>();
        addBlocker(evidence, value(savedBlocks, id) > 0L, "SAVED_BLOCK");
        addBlocker(evidence, value(snapshot.active.blockCounts, id) > 0L,
                "ACTIVE_LOADED_BLOCK");
        addBlocker(evidence, value(savedItems, id) > 0L, "SAVED_ITEM_STACK");
        addBlocker(evidence, value(snapshot.active.itemCounts, id) > 0L,
                "ACTIVE_LOADED_ITEM_STACK");
        addBlocker(evidence, value(savedRegistryStrings, id) > 0L,
                "SAVED_NBT_REGISTRY_STRING");
        addBlocker(evidence, value(snapshot.active.registryStringCounts, id) > 0L,
                "ACTIVE_NBT_REGISTRY_STRING");
        addBlocker(evidence, snapshot.recipeInputs.contains(id), "CRAFTING_OR_FURNACE_INPUT");
        addBlocker(evidence, snapshot.recipeOutputs.contains(id), "CRAFTING_OR_FURNACE_OUTPUT");
        addBlocker(evidence, snapshot.triumphReferences.contains(id), "TRIUMPH_REFERENCE");
        addBlocker(evidence, snapshot.runtimeFunctionalReferences.contains(id),
                "EFFECTIVE_RUNTIME_RECIPE_LOOT_OR_TRADE_REFERENCE");
        addBlocker(evidence, references.centralMachine.containsKey(id),
                "KOZEM_MACHINE_RECIPE_REFERENCE");
        addBlocker(evidence, references.guide.containsKey(id), "KOZEM_GUIDE_REFERENCE");
        addBlocker(evidence, references.configuration.containsKey(id),
                "CONFIGURATION_OR_SCRIPT_LITERAL_REFERENCE");
        addBlocker(evidence, references.packagedFunctional.containsKey(id),
                "PACKAGED_MOD_CODE_OR_FUNCTIONAL_RESOURCE_REFERENCE");
        return evidence;
    }

    /**
     * Builds the flat list written to the next-review manifest in four groups: copies of
     * unresolved rows, one row per known item metadata variant, one row per extended registry
     * entry, then tile ids seen in the world but not registered. Every row carries registryType
     * and nextDecision OWNER_REVIEW_REQUIRED. The classification only separates entries with some
     * evidence from entries with none.
     */
    private static List<Map<String, Object>> nextRemovalReviewCandidates(
            Snapshot snapshot, Map<String, Long> savedBlocks,
            Map<String, Long> savedItemVariants, Map<String, Long> savedRegistryStrings,
            Map<String, Long> savedTileEntities, Map<String, Long> savedEntities,
            Map<String, Long> savedBiomes,
            Map<String, Long> savedNumericEffects, Map<String, Long> savedDimensionRegionFiles,
            LiteralReferences references,
            List<Map<String, Object>> unresolved) {
        List<Map<String, Object>> candidates = new ArrayList<>();
        for (Map<String, Object> unresolvedRow : unresolved) {
            Map<String, Object> row = new LinkedHashMap<>(unresolvedRow);
            row.put("registryType", "unresolvedBlockOrItem");
            candidates.add(row);
        }
        // Variant rows use the id@metadata key for world counts but check references by item id
        // only, so a recipe on any variant marks every variant of that item as referenced.
        for (Map.Entry<String, List<Integer>> item : snapshot.itemMetadataVariants.entrySet()) {
            for (int metadata : item.getValue()) {
                String variant = item.getKey() + "@" + metadata;
                long saved = value(savedItemVariants, variant);
                long active = value(snapshot.active.itemVariantCounts, variant);
                boolean referenced = snapshot.recipeInputs.contains(item.getKey())
                        || snapshot.recipeOutputs.contains(item.getKey())
                        || snapshot.triumphReferences.contains(item.getKey())
                        || snapshot.runtimeFunctionalReferences.contains(item.getKey());
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", item.getKey());
                row.put("metadata", metadata);
                row.put("registryType", "itemMetadataVariants");
                row.put("savedEvidenceCount", saved);
                row.put("activeEvidenceCount", active);
                row.put("sourceReferenced", referenced);
                row.put("classification", saved <= 0L && active <= 0L && !referenced
                        ? "REGISTERED_WITHOUT_CURRENT_EVIDENCE"
                        : "EVIDENCE_PRESENT_RETAIN_PENDING_REVIEW");
                row.put("nextDecision", "OWNER_REVIEW_REQUIRED");
                candidates.add(row);
            }
        }
        for (Map.Entry<String, List<Map<String, Object>>> registry : snapshot.extendedRegistries.entrySet()) {
            // Dimensions are judged only by saved region files and loaded worlds, because their
            // ids are not censused as registry strings. With neither, a dimension is labelled
            // technical content rather than unused.
            if ("dimensions".equals(registry.getKey())) {
                for (Map<String, Object> original : registry.getValue()) {
                    Map<String, Object> row = new LinkedHashMap<>(original);
                    String id = String.valueOf(row.get("id"));
                    long saved = value(savedDimensionRegionFiles, id);
                    long active = value(snapshot.active.dimensionCounts, id);
                    row.put("registryType", registry.getKey());
                    row.put("nextDecision", "OWNER_REVIEW_REQUIRED");
                    row.put("savedRegionFileCount", saved);
                    row.put("activeWorldCount", active);
                    row.put("classification", saved <= 0L && active <= 0L
                            ? "REGISTERED_TECHNICAL_CONTENT"
                            : "EVIDENCE_PRESENT_RETAIN_PENDING_REVIEW");
                    candidates.add(row);
                }
                continue;
            }
            for (Map<String, Object> original : registry.getValue()) {
                Map<String, Object> row = new LinkedHashMap<>(original);
                String id = String.valueOf(row.get("id"));
                long saved = value(savedRegistryStrings, id);
                long active = value(snapshot.active.registryStringCounts, id);
                // Evidence is summed across sources by registry type. An enchantment seen 2 times
                // as a string and 5 times by numeric id in saved NBT has savedEvidenceCount 7.
                // Biomes have no loaded-world source here, so their activeEvidenceCount comes from
                // registry strings alone.
                if ("enchantments".equals(registry.getKey()) || "potions".equals(registry.getKey())) {
                    saved += value(savedNumericEffects, id);
                    active += value(snapshot.active.numericEffectCounts, id);
                }
                if ("entities".equals(registry.getKey())) {
                    saved += value(savedEntities, id);
                    active += value(snapshot.active.entityCounts, id);
                }
                if ("tileEntities".equals(registry.getKey())) {
                    saved += value(savedTileEntities, id);
                    active += value(snapshot.active.tileEntityCounts, id);
                }
                if ("biomes".equals(registry.getKey())) {
                    saved += value(savedBiomes, id);
                }
                // Only fluid rows carry blockRegistryName, so this adds the fluid block's placed
                // counts to the fluid's own evidence.
                Object fluidBlock = row.get("blockRegistryName");
                if (fluidBlock != null) {
                    String blockId = String.valueOf(fluidBlock);
                    saved += value(savedBlocks, blockId);
                    active += value(snapshot.active.blockCounts, blockId);
                }
                boolean referenced = references.centralMachine.containsKey(id)
                        || references.guide.containsKey(id)
                        || references.configuration.containsKey(id)
                        || references.packagedFunctional.containsKey(id)
                        || snapshot.runtimeFunctionalReferences.contains(id);
                row.put("registryType", registry.getKey());
                row.put("savedEvidenceCount", saved);
                row.put("activeEvidenceCount", active);
                row.put("sourceReferenced", referenced);
                row.put("classification", saved <= 0L && active <= 0L && !referenced
                        ? "REGISTERED_WITHOUT_CURRENT_EVIDENCE"
                        : "EVIDENCE_PRESENT_RETAIN_PENDING_REVIEW");
                row.put("nextDecision", "OWNER_REVIEW_REQUIRED");
                candidates.add(row);
            }
        }
        // Tile ids seen saved or loaded, minus every registered tile id, become observed-only
        // rows. get("tileEntities") relies on captureExtendedRegistries always adding that key.
        Set<String> tileIds = new TreeSet<>(savedTileEntities.keySet());
        tileIds.addAll(snapshot.active.tileEntityCounts.keySet());
        for (Map<String, Object> registered : snapshot.extendedRegistries.get("tileEntities")) {
            tileIds.remove(String.valueOf(registered.get("id")));
        }
        for (String id : tileIds) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            row.put("registryType", "tileEntitiesObserved");
            row.put("savedEvidenceCount", value(savedTileEntities, id));
            row.put("activeEvidenceCount", value(snapshot.active.tileEntityCounts, id));
            row.put("classification", "EVIDENCE_PRESENT_RETAIN_PENDING_OWNER_BLOCK_MAPPING");
            row.put("nextDecision", "OWNER_REVIEW_REQUIRED");
            candidates.add(row);
        }
        return candidates;
    }

    /**
     * Returns a sorted copy of the source paths for id, or an empty list when nothing referenced
     * it.
     */
    private static List<String> paths(Map<String, Set<String>> references, String id) {
        Set<String> values = references.get(id);
        return values == null ? Collections.emptyList() : new ArrayList<>(values);
    }

    /**
     * Gathers literal ids from four sources into separate maps from id to source paths: classpath
     * machine recipe files, the classpath guide book, packaged mod files, and every text file
     * under config and scripts. Config and scripts files are read in sorted absolute-path order,
     * and files over 32 MiB are skipped with a warning. Catalog paths go to catalog instead of
     * configuration, and files under config/books are also added to guide.
     */
    private static LiteralReferences scanLiteralReferences(Snapshot snapshot, List<String> errors) {
        LiteralReferences result = new LiteralReferences();
        for (String name : CENTRAL_MACHINE_RESOURCES) {
            scanResource("assets/kozem/data/" + name, snapshot.censusIds,
                    result.centralMachine, errors);
        }
        scanResource("assets/kozem/book/content.json", snapshot.censusIds, result.guide, errors);
        scanPackagedFunctionalReferences(snapshot.censusIds, result.packagedFunctional, errors);
        List<File> files = new ArrayList<>();
        collectTextFiles(snapshot.configRoot, files);
        collectTextFiles(snapshot.scriptsRoot, files);
        Collections.sort(files, (left, right) -> left.getAbsolutePath().compareTo(right.getAbsolutePath()));
        result.configurationFiles = files.size();
        for (File file : files) {
            try {
                if (file.length() > 33554432L) {
                    errors.add("Skipped oversized text configuration " + file.getAbsolutePath());
                    continue;
                }
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                // The audit path, not the absolute path, serves as both the reported source and
                // the input to the catalog and books checks, so those checks behave the same on
                // any install location.
                String path = auditConfigurationPath(snapshot, file);
                Map<String, Set<String>> destination = isNonFunctionalCatalogPath(path)
                        ? result.catalog : result.configuration;
                addLiteralReferences(destination, path, text, snapshot.censusIds);
                if (path.startsWith("config/books/")) {
                    addLiteralReferences(result.guide, path, text, snapshot.censusIds);
                }
            } catch (Exception error) {
                errors.add(relative(snapshot.minecraftRoot, file) + ": " + concise(error));
            }
        }
        return result;
    }

    /**
     * Scans the source of every active mod, reading each canonical path once because several mods
     * can share one jar or directory. Directory sources are walked in full; any other source is
     * opened as a zip archive. Only paths accepted by isPackagedFunctionalPath and at most 32 MiB
     * are read. Text is decoded as ISO-8859-1, which maps each byte to one char, so class files
     * decode without errors and ASCII ids inside them stay matchable. A failure adds one warning
     * for that source, and scanning continues with the next mod.
     */
    private static void scanPackagedFunctionalReferences(Set<String> ids,
            Map<String, Set<String>> references, List<String> errors) {
        Set<String> scanned = new TreeSet<>();
        for (ModContainer mod : Loader.instance().getActiveModList()) {
            File source = mod.getSource();
            if (source == null || !source.exists()) continue;
            try {
                String canonical = source.getCanonicalPath();
                if (!scanned.add(canonical)) continue;
                if (source.isDirectory()) {
                    List<File> files = new ArrayList<>();
                    collect(source, files);
                    for (File file : files) {
                        String path = relative(source, file).replace('\\', '/');
                        if (isPackagedFunctionalPath(path) && file.length() <= 33554432L) {
                            addLiteralReferences(references,
                                    "mod:" + source.getName() + "!/" + path,
                                    new String(Files.readAllBytes(file.toPath()),
                                            StandardCharsets.ISO_8859_1), ids);
                        }
                    }
                    continue;
                }
                try (ZipFile zip = new ZipFile(source)) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        if (entry.isDirectory() || entry.getSize() > 33554432L
                                || !isPackagedFunctionalPath(entry.getName())) continue;
                        try (InputStream input = zip.getInputStream(entry)) {
                            addLiteralReferences(references,
                                    "mod:" + source.getName() + "!/" + entry.getName(),
                                    new String(readFully(input), StandardCharsets.ISO_8859_1), ids);
                        }
                    }
                }
            } catch (Exception error) {
                errors.add("Packaged functional scan " + source.getAbsolutePath()
                        + ": " + concise(error));
            }
        }
    }

    /**
     * Accepts class files, and anything with a recipes, loot_tables, advancements, structures or
     * content folder anywhere in the lowercased path: assets/mod/recipes/a.json is accepted,
     * assets/mod/lang/en_us.lang is not. Each folder name needs a leading slash, so a top-level
     * recipes/ path with no parent is not matched.
     */
    static boolean isPackagedFunctionalPath(String path) {
        String lower = path.replace('\\', '/').toLowerCase(Locale.ROOT);
        return lower.endsWith(".class") || lower.contains("/recipes/")
                || lower.contains("/loot_tables/") || lower.contains("/advancements/")
                || lower.contains("/structures/") || lower.contains("/content/");
    }

    /**
     * Reads one classpath resource through this class's loader as UTF-8. A missing resource or a
     * read failure becomes a warning, so the rest of the scan proceeds.
     */
    private static void scanResource(String resource, Set<String> ids,
            Map<String, Set<String>> references, List<String> errors) {
        try (InputStream input = ContentAudit.class.getClassLoader().getResourceAsStream(resource)) {
            if (input == null) {
                errors.add("Missing audit resource " + resource);
                return;
            }
            byte[] bytes = readFully(input);
            addLiteralReferences(references, resource,
                    new String(bytes, StandardCharsets.UTF_8), ids);
        } catch (Exception error) {
            errors.add(resource + ": " + concise(error));
        }
    }

    /**
     * Copies the stream to its end in 8 KiB chunks. It does not close the stream; callers do that
     * in their try-with-resources.
     */
    private static byte[] readFully(InputStream input) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) >= 0) output.write(buffer, 0, read);
        return output.toByteArray();
    }

    /**
     * Records, for each censused id found as a literal in text, the source that mentioned it.
     * Repeated mentions in one source collapse into one entry of the sorted set. Ids outside
     * reviewedIds are ignored, so file names and other namespace:path text add nothing.
     */
    static void addLiteralReferences(Map<String, Set<String>> references, String source,
            String text, Set<String> reviewedIds) {
        Matcher matcher = REGISTRY_LITERAL.matcher(text);
        while (matcher.find()) {
            String id = matcher.group(1).toLowerCase(Locale.ROOT);
            if (!reviewedIds.contains(id)) continue;
            Set<String> sources = references.get(id);
            if (sources == null) {
                sources = new TreeSet<>();
                references.put(id, sources);
            }
            sources.add(source);
        }
    }

    /**
     * Recursive like collect, but keeps only names accepted by isAuditTextFile. It accepts a null
     * or missing root, so an absent config or scripts folder is simply skipped.
     */
    private static void collectTextFiles(File root, List<File> files) {
        if (root == null || !root.exists()) return;
        File[] children = root.listFiles();
        if (children == null) return;
        Arrays.sort(children, (left, right) -> left.getName().compareTo(right.getName()));
        for (File child : children) {
            if (child.isDirectory()) collectTextFiles(child, files);
            else if (isAuditTextFile(child.getName())) files.add(child);
        }
    }

    /**
     * Decides by the lowercased extension only.
     */
    static boolean isAuditTextFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".cfg") || lower.endsWith(".conf") || lower.endsWith(".csv")
                || lower.endsWith(".json") || lower.endsWith(".lang")
                || lower.endsWith(".properties") || lower.endsWith(".toml")
                || lower.endsWith(".txt") || lower.endsWith(".xml")
                || lower.endsWith(".yaml") || lower.endsWith(".yml") || lower.endsWith(".zs");
    }

    /**
     * Exact world-relative match, so only the top-level level.dat is treated as a registry
     * snapshot; a level.dat in a subfolder is scanned like any other file.
     */
    static boolean isRegistrySnapshotNbt(String relativePath) {
        return "level.dat".equals(relativePath.replace('\\', '/'));
    }

    /**
     * Compared after lowercasing, against the config/-prefixed path from auditConfigurationPath.
     * Matches that one items.csv and anything under the three listed folders.
     */
    static boolean isNonFunctionalCatalogPath(String path) {
        String lower = path.replace('\\', '/').toLowerCase(Locale.ROOT);
        return "config/appliedenergistics2/items.csv".equals(lower)
                || lower.startsWith("config/brandon3055/projectintelligence/moddocs/")
                || lower.startsWith("config/enderio/recipes/examples/")
                || lower.startsWith("config/biometweaker/output/");
    }

    /**
     * Path.startsWith compares whole path elements, so a sibling folder such as configs is not
     * taken for config. A file under neither root, or a check that throws, falls back to a path
     * relative to the Minecraft root.
     */
    private static String auditConfigurationPath(Snapshot snapshot, File file) {
        try {
            if (file.toPath().startsWith(snapshot.configRoot.toPath())) {
                return "config/" + relative(snapshot.configRoot, file).replace('\\', '/');
            }
            if (file.toPath().startsWith(snapshot.scriptsRoot.toPath())) {
                return "scripts/" + relative(snapshot.scriptsRoot, file).replace('\\', '/');
            }
        } catch (Exception ignored) {
        }
        return relative(snapshot.minecraftRoot, file).replace('\\', '/');
    }

    /**
     * Writes the next-review manifest first so its paths can be added to the report, then writes
     * the report itself. Each file gets a second-resolution timestamp and is then copied over a
     * fixed latest name. Returns the timestamped report file. Any failure propagates to the
     * worker, which reports the audit as failed.
     */
    private static File write(MinecraftServer server, Map<String, Object> report) throws Exception {
        File directory = server.func_71209_f(DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IllegalStateException("Cannot create " + directory);
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ROOT).format(new Date());
        // These casts rely on scan having stored these two values with exactly these types.
        @SuppressWarnings("unchecked")
        Map<String, Object> evidence = (Map<String, Object>) report.get("evidence");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> candidates = (List<Map<String, Object>>)
                evidence.get("nextRemovalReviewCandidates");
        Map<String, Object> nextReview = new LinkedHashMap<>();
        nextReview.put("format", 1);
        nextReview.put("generatedAtEpochMs", report.get("generatedAtEpochMs"));
        nextReview.put("sourceAuditFormat", FORMAT);
        nextReview.put("decisionPolicy", "REVIEW_REQUIRED; absence is never permission to remove");
        nextReview.put("candidateCount", candidates.size());
        nextReview.put("candidates", candidates);
        File nextTimestamped = new File(directory, stamp + "-next-removal-review.json");
        try (PrintWriter nextOut = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(nextTimestamped), StandardCharsets.UTF_8))) {
            PRETTY.toJson(nextReview, nextOut);
            // PrintWriter does not throw on write errors, so checkError is what turns a failed
            // write into an IOException.
            if (nextOut.checkError()) throw new IOException("Cannot write " + nextTimestamped);
        }
        File nextLatest = new File(directory, "latest-next-removal-review.json");
        // Copied rather than written a second time, so the latest file is byte-identical to the
        // timestamped one.
        Files.copy(nextTimestamped.toPath(), nextLatest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        report.put("nextRemovalReviewManifest", mapOf(
                "timestamped", nextTimestamped.getAbsolutePath(),
                "latest", nextLatest.getAbsolutePath()));

        File timestamped = new File(directory, stamp + ".json");
        try (PrintWriter reportOut = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(timestamped), StandardCharsets.UTF_8))) {
            PRETTY.toJson(report, reportOut);
            if (reportOut.checkError()) throw new IOException("Cannot write " + timestamped);
        }
        // LATEST is resolved from the server separately but names a file in the same directory as
        // above.
        File latest = server.func_71209_f(LATEST);
        Files.copy(timestamped.toPath(), latest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return timestamped;
    }

    /**
     * Depth-first file list with children sorted by name at each level. listFiles returns null for
     * a non-directory or an unreadable folder, and that case adds nothing.
     */
    private static void collect(File root, List<File> files) {
        File[] children = root.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children, (left, right) -> left.getName().compareTo(right.getName()));
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /**
     * relativize throws when the two paths cannot be related, for example when they have different
     * roots; the absolute path is used instead.
     */
    private static String relative(File root, File file) {
        try {
            return root.toPath().relativize(file.toPath()).toString();
        } catch (Exception ignored) {
            return file.getAbsolutePath();
        }
    }

    /**
     * Class simple name plus message; a missing message shows as null.
     */
    private static String concise(Throwable error) {
        return error.getClass().getSimpleName() + ": " + error.getMessage();
    }

    /**
     * Adds every count from source into target; target keys that were absent start at 0.
     */
    private static void merge(Map<String, Long> target, Map<String, Long> source) {
        for (Map.Entry<String, Long> entry : source.entrySet()) {
            increment(target, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Treats a missing key as 0, so a first increment of 5 stores 5.
     */
    private static void increment(Map<String, Long> values, String key, long amount) {
        values.put(key, value(values, key) + amount);
    }

    private static long value(Map<String, Long> values, String key) {
        Long current = values.get(key);
        return current == null ? 0L : current;
    }

    /**
     * Lowercase hex with two digits per digest byte, giving 64 characters. SHA-256 is a required
     * algorithm on standard JVMs, so the checked exception is only rewrapped as unchecked.
     */
    private static String sha256(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder output = new StringBuilder(64);
            for (byte value : digest) {
                output.append(String.format(Locale.ROOT, "%02x", value & 255));
            }
            return output.toString();
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    private static Map<String, Object> mapOf(String firstKey, Object firstValue,
            String secondKey, Object secondValue) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put(firstKey, firstValue);
        values.put(secondKey, secondValue);
        return values;
    }

    /**
     * Counts distinct keys across both maps: {a, b} and {b, c} give 3.
     */
    private static int unionSize(Map<String, Long> first, Map<String, Long> second) {
        Set<String> ids = new TreeSet<>(first.keySet());
        ids.addAll(second.keySet());
        return ids.size();
    }

    /**
     * Snapshots nine registry kinds into lists of rows holding id and implementationClass, plus
     * per-type extras such as numeric ids, fluid block names and dimension types. Fluids are
     * sorted by name, tile entities by id and dimensions numerically; the others keep registry
     * iteration order. Entries without a registry name are left out. These lists feed censusIds
     * and the extended-registry candidates.
     */
    private static Map<String, List<Map<String, Object>>> captureExtendedRegistries() {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();

        List<Map<String, Object>> fluids = new ArrayList<>();
        for (Map.Entry<String, Fluid> entry : new TreeMap<>(FluidRegistry.getRegisteredFluids()).entrySet()) {
            Map<String, Object> row = registryEntry(entry.getKey(), entry.getValue().getClass().getName());
            row.put("fluidName", entry.getKey());
            row.put("defaultRegistryName", FluidRegistry.getDefaultFluidName(entry.getValue()));
            row.put("hasBlock", entry.getValue().getBlock() != null);
            if (entry.getValue().getBlock() != null && entry.getValue().getBlock().getRegistryName() != null) {
                row.put("blockRegistryName", entry.getValue().getBlock().getRegistryName().toString());
            }
            fluids.add(row);
        }
        result.put("fluids", fluids);

        List<Map<String, Object>> enchantments = new ArrayList<>();
        for (Enchantment value : ForgeRegistries.ENCHANTMENTS) {
            if (value.getRegistryName() != null) {
                Map<String, Object> row = registryEntry(value.getRegistryName().toString(), value.getClass().getName());
                row.put("numericId", Enchantment.func_185258_b(value));
                enchantments.add(row);
            }
        }
        result.put("enchantments", enchantments);

        List<Map<String, Object>> potions = new ArrayList<>();
        for (Potion value : ForgeRegistries.POTIONS) {
            if (value.getRegistryName() != null) {
                Map<String, Object> row = registryEntry(value.getRegistryName().toString(), value.getClass().getName());
                row.put("numericId", Potion.func_188409_a(value));
                potions.add(row);
            }
        }
        result.put("potions", potions);

        List<Map<String, Object>> potionTypes = new ArrayList<>();
        for (PotionType value : ForgeRegistries.POTION_TYPES) {
            if (value.getRegistryName() != null) {
                potionTypes.add(registryEntry(value.getRegistryName().toString(), value.getClass().getName()));
            }
        }
        result.put("potionTypes", potionTypes);

        List<Map<String, Object>> entities = new ArrayList<>();
        for (EntityEntry value : ForgeRegistries.ENTITIES) {
            if (value.getRegistryName() != null) {
                Map<String, Object> row = registryEntry(value.getRegistryName().toString(),
                        value.getEntityClass().getName());
                entities.add(row);
            }
        }
        result.put("entities", entities);

        List<Map<String, Object>> biomes = new ArrayList<>();
        for (Biome value : ForgeRegistries.BIOMES) {
            if (value.getRegistryName() != null) {
                Map<String, Object> row = registryEntry(value.getRegistryName().toString(), value.getClass().getName());
                row.put("numericId", Biome.func_185362_a(value));
                biomes.add(row);
            }
        }
        result.put("biomes", biomes);

        List<Map<String, Object>> sounds = new ArrayList<>();
        for (SoundEvent value : ForgeRegistries.SOUND_EVENTS) {
            if (value.getRegistryName() != null) {
                sounds.add(registryEntry(value.getRegistryName().toString(), value.getClass().getName()));
            }
        }
        result.put("soundEvents", sounds);

        result.put("tileEntities", registeredTileEntities());

        List<Map<String, Object>> dimensions = new ArrayList<>();
        Integer[] dimensionIds = DimensionManager.getIDs();
        Arrays.sort(dimensionIds);
        for (int id : dimensionIds) {
            Map<String, Object> row = new LinkedHashMap<>();
            // Dimension ids are stored as strings so they match the keys from
            // dimensionIdForWorldPath and the loaded dimension counts.
            row.put("id", String.valueOf(id));
            row.put("dimensionType", DimensionManager.getProviderType(id).func_186065_b());
            dimensions.add(row);
        }
        result.put("dimensions", dimensions);
        return result;
    }

    /**
     * Finds the tile-entity registry by reflection: the first static field returned by
     * getDeclaredFields whose type is a RegistryNamespaced, skipping a field whose value is null.
     * Every key is listed with its class name, or <missing> when the key has no class. If no such
     * field exists the list is empty. Reflective access failures become an IllegalStateException,
     * which aborts capture.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<Map<String, Object>> registeredTileEntities() {
        List<Map<String, Object>> rows = new ArrayList<>();
        try {
            for (Field field : TileEntity.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        && RegistryNamespaced.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    RegistryNamespaced<ResourceLocation, Class<? extends TileEntity>> registry =
                            (RegistryNamespaced<ResourceLocation, Class<? extends TileEntity>>) field.get(null);
                    if (registry == null) {
                        continue;
                    }
                    for (ResourceLocation id : registry.func_148742_b()) {
                        Class<? extends TileEntity> implementation = registry.func_82594_a(id);
                        rows.add(registryEntry(id.toString(),
                                implementation == null ? "<missing>" : implementation.getName()));
                    }
                    break;
                }
            }
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot enumerate the vanilla tile-entity registry", error);
        }
        rows.sort((left, right) -> String.valueOf(left.get("id")).compareTo(String.valueOf(right.get("id"))));
        return rows;
    }

    /**
     * Base row shape for every extended registry; callers append extra keys after these two.
     */
    private static Map<String, Object> registryEntry(String id, String implementationClass) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("implementationClass", implementationClass);
        return row;
    }

    /**
     * Collects censused ids that appear as any string value inside seven named sections of the
     * runtime export, lowercased before matching. A null or missing file gives an empty set. An
     * unreadable or malformed file throws, which fails capture and therefore fails start before
     * the worker begins.
     */
    static Set<String> runtimeFunctionalReferences(File export, Set<String> censusIds) {
        Set<String> references = new TreeSet<>();
        if (export == null || !export.isFile()) {
            return references;
        }
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(export), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            for (String section : Arrays.asList("crafting", "furnace", "brewing",
                    "machineRecipes", "anvilRecipes", "villagerTrades", "lootTables")) {
                JsonElement value = root.get(section);
                if (value != null) {
                    collectRuntimeReferences(value, censusIds, references);
                }
            }
        } catch (Exception error) {
            throw new IllegalStateException("Cannot read current runtime export " + export, error);
        }
        return references;
    }

    /**
     * Widens the metadata lists from the creative tab with the metas listed under
     * jeiIngredients.items in the export. Rows without id or meta are skipped, and metas are only
     * added for ids already in variants, so unregistered items in the export are ignored. For
     * example [0] plus an export meta 3 becomes [0, 3], kept sorted and de-duplicated. A missing
     * section returns quietly; malformed JSON throws.
     */
    static void addRuntimeItemMetadataVariants(File export, Map<String, List<Integer>> variants) {
        if (export == null || !export.isFile()) return;
        try (InputStreamReader reader = new InputStreamReader(
                new FileInputStream(export), StandardCharsets.UTF_8)) {
            JsonElement section = new JsonParser().parse(reader).getAsJsonObject().get("jeiIngredients");
            if (section == null || !section.isJsonObject()) return;
            JsonElement items = section.getAsJsonObject().get("items");
            if (items == null || !items.isJsonArray()) return;
            Map<String, Set<Integer>> additions = new TreeMap<>();
            for (JsonElement element : items.getAsJsonArray()) {
                if (!element.isJsonObject()) continue;
                JsonObject row = element.getAsJsonObject();
                if (!row.has("id") || !row.has("meta")) continue;
                String id = row.get("id").getAsString().toLowerCase(Locale.ROOT);
                Set<Integer> metas = additions.get(id);
                if (metas == null) { metas = new TreeSet<>(); additions.put(id, metas); }
                metas.add(row.get("meta").getAsInt());
            }
            for (Map.Entry<String, Set<Integer>> addition : additions.entrySet()) {
                List<Integer> current = variants.get(addition.getKey());
                if (current == null) continue;
                Set<Integer> merged = new TreeSet<>(current);
                merged.addAll(addition.getValue());
                variants.put(addition.getKey(), new ArrayList<>(merged));
            }
        } catch (Exception error) {
            throw new IllegalStateException("Cannot read JEI metadata variants from " + export, error);
        }
    }

    /**
     * Recursive walk that tests string primitives only. Object keys are ignored, so an id used as
     * a JSON key does not count.
     */
    private static void collectRuntimeReferences(JsonElement value, Set<String> censusIds,
            Set<String> references) {
        if (value == null || value.isJsonNull()) {
            return;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            String text = value.getAsString().toLowerCase(Locale.ROOT);
            if (censusIds.contains(text)) {
                references.add(text);
            }
        } else if (value.isJsonArray()) {
            for (JsonElement child : value.getAsJsonArray()) {
                collectRuntimeReferences(child, censusIds, references);
            }
        } else if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                collectRuntimeReferences(child.getValue(), censusIds, references);
            }
        }
    }

    /**
     * Runs on the calling thread inside capture. Chunk, tile and entity collections are copied
     * before iteration so that changes to the live collections do not disturb the loops. Block
     * counts are kept by registry name without metadata, and only for ids in censusIds. Tile and
     * entity NBT is serialized into new compounds, so nothing is saved. Failures are recorded per
     * tile, per entity and per chunk.
     */
    private static ActiveScan scanActive(MinecraftServer server, Set<String> itemIds,
            Set<String> censusIds) {
        ActiveScan result = new ActiveScan();
        // A server without a world array yields an empty scan with zero chunks.
        if (server.field_71305_c == null) return result;
        for (WorldServer world : server.field_71305_c) {
            if (world == null) continue;
            // Each loaded world adds one under its dimension id; nextRemovalReviewCandidates reads
            // this as activeWorldCount.
            increment(result.dimensionCounts, String.valueOf(world.field_73011_w.getDimension()), 1L);
            for (Chunk chunk : new ArrayList<>(world.func_72863_F().func_189548_a())) {
                result.chunks++;
                try {
                    for (ExtendedBlockStorage storage : chunk.func_76587_i()) {
                        // Absent or empty sections are skipped before their 4096 states are read.
                        if (storage == null || storage.func_76663_a()) continue;
                        for (int y = 0; y < 16; y++) {
                            for (int z = 0; z < 16; z++) {
                                for (int x = 0; x < 16; x++) {
                                    IBlockState state = storage.func_177485_a(x, y, z);
                                    ResourceLocation id = state.func_177230_c().getRegistryName();
                                    if (id != null && censusIds.contains(id.toString())) {
                                        increment(result.blockCounts, id.toString(), 1L);
                                    }
                                }
                            }
                        }
                    }
                    for (TileEntity tile : new ArrayList<>(chunk.func_177434_r().values())) {
                        try {
                            ResourceLocation tileId = TileEntity.func_190559_a(tile.getClass());
                            if (tileId != null) {
                                increment(result.tileEntityCounts, tileId.toString(), 1L);
                            }
                            // The tile writes into a fresh compound, which then goes through the
                            // same NBT counters as saved data, so loaded and saved counts follow
                            // the same rules.
                            NBTTagCompound nbt = tile.func_189515_b(new NBTTagCompound());
                            merge(result.itemCounts, itemCountsForNbt(nbt, itemIds));
                            merge(result.itemVariantCounts, itemVariantCountsForNbt(nbt, itemIds));
                            merge(result.registryStringCounts, registryStringCountsForNbt(nbt, censusIds));
                            merge(result.numericEffectCounts, numericEffectCountsForNbt(nbt));
                        } catch (Exception error) {
                            result.warnings.add("tile " + tile.func_174877_v() + ": " + concise(error));
                        }
                    }
                    // Each of the chunk's entity collections is copied before iterating, like the
                    // chunk and tile collections above.
                    for (ClassInheritanceMultiMap<Entity> entities : chunk.func_177429_s()) {
                        for (Entity entity : new ArrayList<>(entities)) {
                            try {
                                ResourceLocation entityId = EntityList.func_191301_a(entity);
                                if (entityId != null) {
                                    increment(result.entityCounts, entityId.toString(), 1L);
                                }
                                NBTTagCompound nbt = new NBTTagCompound();
                                entity.func_70039_c(nbt);
                                merge(result.itemCounts, itemCountsForNbt(nbt, itemIds));
                                merge(result.itemVariantCounts, itemVariantCountsForNbt(nbt, itemIds));
                                merge(result.registryStringCounts, registryStringCountsForNbt(nbt, censusIds));
                                merge(result.numericEffectCounts, numericEffectCountsForNbt(nbt));
                            } catch (Exception error) {
                                result.warnings.add("entity " + entity.func_145782_y() + ": " + concise(error));
                            }
                        }
                    }
                } catch (Exception error) {
                    result.warnings.add("dimension " + world.field_73011_w.getDimension() + " chunk "
                            + chunk.field_76635_g + "," + chunk.field_76647_h + ": " + concise(error));
                }
            }
        }
        return result;
    }

    /**
     * Holds everything the worker reads, captured before the worker starts so that scan reads no
     * live registries or chunks.
     */
    private static final class Snapshot {
        final File minecraftRoot;
        final File worldRoot;
        final File configRoot;
        final File scriptsRoot;
        final List<RegistryRow> blocks;
        final List<RegistryRow> items;
        /**
         * Maps the numeric id of every named block, missing-block dummies included, so numeric ids
         * in saved chunks still resolve to names.
         */
        final Map<Integer, String> numericBlockIds;
        final Set<String> blockIds;
        final Set<String> itemIds;
        /**
         * reviewIds come from the removal manifest. censusIds extend them with extended-registry
         * ids and fluid block names, and are the set matched against NBT strings and literal text.
         */
        final Set<String> reviewIds;
        final Set<String> censusIds;
        final Map<String, List<Map<String, Object>>> extendedRegistries;
        final Map<String, Integer> extendedRegistryCounts;
        /**
         * Item id to its sorted metadata values from the creative tab, widened by any runtime
         * export.
         */
        final Map<String, List<Integer>> itemMetadataVariants;
        final File runtimeExport;
        final Set<String> runtimeFunctionalReferences;
        final Set<String> recipeInputs;
        final Set<String> recipeOutputs;
        final Map<String, Integer> triumphIconCounts;
        final Set<String> triumphReferences;
        final int triumphScriptFiles;
        final List<String> triumphWarnings;
        final RemovalReview.Manifest review;
        final ActiveScan active;

        private Snapshot(File minecraftRoot, File worldRoot, File configRoot, File scriptsRoot,
                List<RegistryRow> blocks, List<RegistryRow> items,
                Map<Integer, String> numericBlockIds, Set<String> blockIds, Set<String> itemIds,
                Set<String> reviewIds, Set<String> censusIds,
                Map<String, List<Map<String, Object>>> extendedRegistries,
                Map<String, Integer> extendedRegistryCounts,
                Map<String, List<Integer>> itemMetadataVariants, File runtimeExport,
                Set<String> runtimeFunctionalReferences, Set<String> recipeInputs,
                Set<String> recipeOutputs, Map<String, Integer> triumphIconCounts,
                Set<String> triumphReferences, int triumphScriptFiles, List<String> triumphWarnings,
                RemovalReview.Manifest review, ActiveScan active) {
            this.minecraftRoot = minecraftRoot;
            this.worldRoot = worldRoot;
            this.configRoot = configRoot;
            this.scriptsRoot = scriptsRoot;
            this.blocks = blocks;
            this.items = items;
            this.numericBlockIds = numericBlockIds;
            this.blockIds = blockIds;
            this.itemIds = itemIds;
            this.reviewIds = reviewIds;
            this.censusIds = censusIds;
            this.extendedRegistries = extendedRegistries;
            this.extendedRegistryCounts = extendedRegistryCounts;
            this.itemMetadataVariants = itemMetadataVariants;
            this.runtimeExport = runtimeExport;
            this.runtimeFunctionalReferences = runtimeFunctionalReferences;
            this.recipeInputs = recipeInputs;
            this.recipeOutputs = recipeOutputs;
            this.triumphIconCounts = triumphIconCounts;
            this.triumphReferences = triumphReferences;
            this.triumphScriptFiles = triumphScriptFiles;
            this.triumphWarnings = triumphWarnings;
            this.review = review;
            this.active = active;
        }

        /**
         * Reads registries, recipes and loaded chunks directly, so it runs on the thread that
         * called start. It throws on any failure in variant enumeration, export reading or
         * tile-registry reflection, and start then reports the error without starting a worker.
         * The steps depend on each other in order: review ids and extended registries build
         * censusIds, which the export reading and the loaded-chunk scan then use.
         */
        static Snapshot capture(MinecraftServer server, File runtimeExport) {
            File worldRoot = server.func_71218_a(0).func_72860_G().func_75765_b();
            List<RegistryRow> blocks = new ArrayList<>();
            Map<Integer, String> numericBlocks = new TreeMap<>();
            Set<String> blockIds = new TreeSet<>();
            for (Block block : ForgeRegistries.BLOCKS) {
                ResourceLocation id = block.getRegistryName();
                if (id == null) continue;
                int numeric = Block.func_149682_b(block);
                // Recorded before the dummy check, so a saved numeric id that now maps to a
                // missing-block dummy still resolves to that name, while the dummy itself gets no
                // row.
                numericBlocks.put(numeric, id.toString());
                if (isForgeMissingBlockDummy(block)) {
                    continue;
                }
                String itemId = null;
                Item blockItem = Item.func_150898_a(block);
                if (blockItem != null && blockItem.getRegistryName() != null) {
                    itemId = blockItem.getRegistryName().toString();
                }
                blocks.add(new RegistryRow(id.toString(), numeric, itemId));
                blockIds.add(id.toString());
            }
            Collections.sort(blocks);

            List<RegistryRow> items = new ArrayList<>();
            Set<String> itemIds = new TreeSet<>();
            Map<String, List<Integer>> itemMetadataVariants = new TreeMap<>();
            for (Item item : ForgeRegistries.ITEMS) {
                ResourceLocation id = item.getRegistryName();
                if (id == null) continue;
                items.add(new RegistryRow(id.toString(), Item.func_150891_b(item), null));
                itemIds.add(id.toString());
                NonNullList<ItemStack> variants = NonNullList.func_191196_a();
                try {
                    // Sub-items are listed for the creative tab constant. Stacks of other items
                    // and empty stacks are dropped, and an item that lists none is recorded with
                    // metadata 0.
                    item.func_150895_a(CreativeTabs.field_78027_g, variants);
                } catch (RuntimeException error) {
                    throw new IllegalStateException("Cannot enumerate metadata variants for " + id, error);
                }
                Set<Integer> metas = new TreeSet<>();
                for (ItemStack variant : variants) {
                    if (!variant.func_190926_b() && variant.func_77973_b() == item) {
                        metas.add(variant.func_77960_j());
                    }
                }
                if (metas.isEmpty()) metas.add(0);
                itemMetadataVariants.put(id.toString(), new ArrayList<>(metas));
            }
            Collections.sort(items);
            // Export variants are merged after every item has a list, because the merge only
            // extends ids already present.
            addRuntimeItemMetadataVariants(runtimeExport, itemMetadataVariants);
            Map<String, List<Map<String, Object>>> extended = captureExtendedRegistries();
            Map<String, Integer> extendedCounts = extendedRegistryCounts();

            Set<String> inputs = new TreeSet<>();
            Set<String> outputs = new TreeSet<>();
            // Outputs are each recipe's result item; inputs are every stack any ingredient can
            // match, so an ingredient that accepts several items adds them all. Only item ids are
            // kept and metadata is dropped.
            for (IRecipe recipe : ForgeRegistries.RECIPES) {
                add(outputs, recipe.func_77571_b());
                for (Ingredient ingredient : recipe.func_192400_c()) {
                    for (ItemStack match : ingredient.func_193365_a()) {
                        add(inputs, match);
                    }
                }
            }
            // Smelting inputs and results join the same sets as crafting recipes.
            for (Map.Entry<ItemStack, ItemStack> recipe : FurnaceRecipes.func_77602_a().func_77599_b().entrySet()) {
                add(inputs, recipe.getKey());
                add(outputs, recipe.getValue());
            }
            RemovalReview.Manifest review = RemovalReview.load();
            Set<String> reviewIds = review.evidenceIds();
            Set<String> censusIds = new TreeSet<>(reviewIds);
            for (Map.Entry<String, List<Map<String, Object>>> registry : extended.entrySet()) {
                for (Map<String, Object> row : registry.getValue()) {
                    Object id = row.get("id");
                    // Dimension ids are left out of the census because they are plain numbers such
                    // as 0, which would match any NBT string with that value.
                    if (id != null && !"dimensions".equals(registry.getKey())) {
                        censusIds.add(String.valueOf(id).toLowerCase(Locale.ROOT));
                    }
                    Object blockId = row.get("blockRegistryName");
                    if (blockId != null) censusIds.add(String.valueOf(blockId).toLowerCase(Locale.ROOT));
                }
            }
            Set<String> runtimeReferences = runtimeFunctionalReferences(runtimeExport, censusIds);
            ActiveScan active = scanActive(server, itemIds, censusIds);
            // Triumph scripts are read from a fixed folder under config; a missing folder yields
            // zero files.
            TriumphScan triumph = scanTriumph(server.func_71209_f("config/triumph/script/triumph"));
            return new Snapshot(server.func_71209_f("."), worldRoot, server.func_71209_f("config"),
                    server.func_71209_f("scripts"), blocks, items, numericBlocks, blockIds, itemIds, reviewIds, censusIds,
                    extended, extendedCounts, itemMetadataVariants, runtimeExport, runtimeReferences, inputs, outputs,
                    triumph.iconCounts, triumph.references,
                    triumph.files, triumph.warnings, review, active);
        }

        /**
         * Reads every .txt file under root. iconCounts counts files, not occurrences, because each
         * file contributes a de-duplicated set: an icon used twice in each of three files counts
         * 3.
         */
        private static TriumphScan scanTriumph(File root) {
            TriumphScan result = new TriumphScan();
            List<File> files = new ArrayList<>();
            collect(root, files);
            for (File file : files) {
                if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".txt")) continue;
                result.files++;
                try {
                    String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    for (String id : triumphIconIdsForText(text)) {
                        Integer count = result.iconCounts.get(id);
                        result.iconCounts.put(id, count == null ? 1 : count + 1);
                    }
                    result.references.addAll(triumphItemIdsForText(text));
                } catch (Exception error) {
                    result.warnings.add(relative(root, file) + ": " + concise(error));
                }
            }
            return result;
        }

        /**
         * Null, empty and unnamed stacks add nothing.
         */
        private static void add(Set<String> ids, ItemStack stack) {
            if (stack != null && !stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null) {
                ids.add(stack.func_77973_b().getRegistryName().toString());
            }
        }
    }

    /**
     * Accumulator filled by scanTriumph; files counts every .txt file found, including ones that
     * failed to read.
     */
    private static final class TriumphScan {
        final Map<String, Integer> iconCounts = new TreeMap<>();
        final Set<String> references = new TreeSet<>();
        final List<String> warnings = new ArrayList<>();
        int files;
    }

    /**
     * Accumulator for scanActive; chunks counts each loaded chunk visited, including chunks that
     * produced a warning.
     */
    private static final class ActiveScan {
        final Map<String, Long> blockCounts = new TreeMap<>();
        final Map<String, Long> itemCounts = new TreeMap<>();
        final Map<String, Long> itemVariantCounts = new TreeMap<>();
        final Map<String, Long> registryStringCounts = new TreeMap<>();
        final Map<String, Long> numericEffectCounts = new TreeMap<>();
        final Map<String, Long> tileEntityCounts = new TreeMap<>();
        final Map<String, Long> entityCounts = new TreeMap<>();
        final Map<String, Long> dimensionCounts = new TreeMap<>();
        final List<String> warnings = new ArrayList<>();
        int chunks;
    }

    /**
     * One map per source kind, each from id to the sorted set of source paths that mention it.
     * configurationFiles is the number of config and scripts text files found, including skipped
     * and unreadable ones.
     */
    private static final class LiteralReferences {
        final Map<String, Set<String>> centralMachine = new TreeMap<>();
        final Map<String, Set<String>> guide = new TreeMap<>();
        final Map<String, Set<String>> configuration = new TreeMap<>();
        final Map<String, Set<String>> packagedFunctional = new TreeMap<>();
        final Map<String, Set<String>> catalog = new TreeMap<>();
        int configurationFiles;
    }

    /**
     * Rows and disposition counters from correlateRemovalReview. Each requested entry adds one row
     * and increments exactly one counter, so the four counters add up to rows.size().
     */
    private static final class RemovalResult {
        final List<Map<String, Object>> rows = new ArrayList<>();
        int blocked;
        int codeRemovalIncomplete;
        int ownerRetained;
        int alreadyAbsent;

        /**
         * Combines the manifest's own details with this run's tallies. reviewedRows and
         * reviewDecisionCounts come from the manifest as loaded, not from this run's evidence.
         */
        Map<String, Object> summary(RemovalReview.Manifest manifest) {
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("sourceFile", manifest.sourceFile);
            summary.put("sourceSha256", manifest.sourceSha256);
            summary.put("reviewedRows", manifest.entries.size());
            summary.put("reviewDecisionCounts", manifest.counts);
            summary.put("requestedRemovals", rows.size());
            summary.put("blockedByRuntimeEvidence", blocked);
            summary.put("codeRemovalIncomplete", codeRemovalIncomplete);
            summary.put("ownerRetainedActiveDependencies", ownerRetained);
            summary.put("alreadyAbsent", alreadyAbsent);
            summary.put("approvalRule", "Runtime blockers win; all approved IDs must be absent except exact owner-retained dependencies");
            return summary;
        }
    }

    /**
     * One registered block or item; itemId is set only for blocks that have an item form. Ordering
     * is by id alone, which is how the block and item lists are sorted.
     */
    private static final class RegistryRow implements Comparable<RegistryRow> {
        final String id;
        final int numericId;
        final String itemId;

        RegistryRow(String id, int numericId, String itemId) {
            this.id = id;
            this.numericId = numericId;
            this.itemId = itemId;
        }

        Map<String, Object> baseJson() {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            row.put("numericId", numericId);
            if (itemId != null) {
                row.put("itemId", itemId);
            }
            return row;
        }

        @Override
        public int compareTo(RegistryRow other) {
            return id.compareTo(other.id);
        }
    }

    /**
     * Returned from scan to the worker, which passes report to write and builds the chat summary
     * from the other fields.
     */
    private static final class Result {
        final Map<String, Object> report;
        final List<String> errors;
        final int regionFiles;
        final int chunks;
        final int blockedCandidates;
        final int codeRemovalIncompleteCandidates;
        final int ownerRetainedCandidates;
        final int alreadyAbsentCandidates;

        Result(Map<String, Object> report, List<String> errors, int regionFiles, int chunks,
                int blockedCandidates, int codeRemovalIncompleteCandidates, int ownerRetainedCandidates,
                int alreadyAbsentCandidates) {
            this.report = report;
            this.errors = errors;
            this.regionFiles = regionFiles;
            this.chunks = chunks;
            this.blockedCandidates = blockedCandidates;
            this.codeRemovalIncompleteCandidates = codeRemovalIncompleteCandidates;
            this.ownerRetainedCandidates = ownerRetainedCandidates;
            this.alreadyAbsentCandidates = alreadyAbsentCandidates;
        }
    }
}
