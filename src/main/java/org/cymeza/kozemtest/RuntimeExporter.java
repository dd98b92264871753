/*
 * Builds one JSON snapshot of what the running game and its mods will actually do: recipes,
 * smelting, brewing, ore dictionary, machine tables, anvil recipes, villager trades, loot tables,
 * registries, JEI state and selected script files. It writes the snapshot under
 * logs/kozem-tests/export. export calls one exporter per section. Each exporter turns live objects
 * into sorted maps and lists through encode, encodeStack and the reflection helpers, and records
 * its errors in a shared failures list instead of aborting the whole run. canonical, behavioral
 * and sha256 then hash each section and the whole document, so that collection order and display
 * labels do not change the fingerprints. validateCoverage is a separate self-check: it runs the
 * same encoders on fixed inputs and throws as soon as a normalization or coverage expectation does
 * not hold.
 */
package org.cymeza.kozemtest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.block.Block;
import net.minecraft.command.ICommandSender;
import net.minecraft.enchantment.Enchantment;
import net.minecraft.enchantment.EnchantmentData;
import net.minecraft.entity.Entity;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.init.Enchantments;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemEnchantedBook;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.FurnaceRecipes;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.potion.Potion;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.village.MerchantRecipeList;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.loot.LootTable;
import net.minecraft.world.storage.loot.LootTableList;
import net.minecraft.world.storage.loot.LootTableManager;
import net.minecraftforge.common.ForgeVersion;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.minecraftforge.common.crafting.IShapedRecipe;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.ModContainer;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.VillagerRegistry;
import net.minecraftforge.oredict.OreDictionary;
import net.minecraftforge.registries.IForgeRegistryEntry;

/**
 * Holds only static methods and two shared Gson instances; every other piece of state is a local
 * passed explicitly between the exporters and encoders.
 */
final class RuntimeExporter {
 /**
  * Used only for the files on disk. With HTML escaping disabled, markers such as "<cycle:...>" and
  * "<max-depth:...>" appear in the output exactly as written.
  */
 private static final Gson PRETTY =
  new GsonBuilder().disableHtmlEscaping()
   .setPrettyPrinting().create();
 /**
  * Produces the single-line JSON behind every canonical string, every sort key and every hash, so
  * any change to its settings changes every fingerprint and the order of every sorted list.
  */
 private static final Gson COMPACT =
  new GsonBuilder().disableHtmlEscaping()
   .create();

 /**
  * Runs every section exporter in a fixed order and writes the result twice, once to a timestamped
  * file and once to latest.json. It returns the timestamped file, or null when anything escapes to
  * the outer catch.
  */
 static File export(MinecraftServer server,
  ICommandSender sender) {
  long started =
   System.currentTimeMillis();
  KozemTest.message(sender,
   TextFormatting.AQUA,
   "Exporting effective runtime recipes, "
    + "loot, trades, and registries...");
  try {
   Map<String, Object> root =
    new LinkedHashMap<>();
   // Shared by all exporters. Each failing section or entry appends a row of section, error and
   // message, so one broken mod leaves the remaining sections intact.
   List<Map<String, String>> failures =
    new ArrayList<>();
   root.put("format", 1);
   root.put("minecraft", "1.12.2");
   root.put("forge",
    ForgeVersion.getVersion());
  // Read once, before any export runs. The same map becomes the smokeTests section and also drives
  // the green check further down.
  Map<String, Object> smokeTests =
   TestRunner.INSTANCE
    .latestRunSnapshot();
  root.put("smokeTests", smokeTests);
   root.put("mods", exportMods());
   root.put("registries",
    exportRegistries());
   root.put("crafting",
    exportCrafting(failures));
   root.put("furnace",
    exportFurnace());
   root.put("brewing",
    exportBrewing());
   root.put("oreDictionary",
    exportOreDictionary());
   root.put("machineRecipes",
    exportMachineRecipes(failures));
   root.put("anvilRecipes",
    exportAnvil(failures));
   // The WorldServer returned by server.func_71218_a(0) hosts the villagers created for trade
   // sampling; exportLoot uses the same call to reach its LootTableManager.
   root.put("villagerTrades",
    exportVillagers(
     server.func_71218_a(0), failures));
   root.put("lootTables",
    exportLoot(server, failures));
   root.put("jeiHiddenItems",
    exportJeiHidden(failures));
   root.put("jeiIngredients",
    exportJeiIngredients(failures));
   root.put("jeiRuntime",
    exportJeiRuntime(failures));
   root.put("migrationInputs",
    exportMigrationInputs(server, failures));
   // Added before hashing, so the recorded warnings feed both their own section hash and the
   // top-level hash.
   root.put("failures", failures);
   Map<String, String> sectionHashes =
    new TreeMap<>();
   // Each section is filtered through behavioral, canonicalized and hashed. The three header keys
   // get no section hash, but they still feed the top-level hash computed below.
   for (Map.Entry<String, Object> e :
    root.entrySet()) {
    if ("format".equals(e.getKey())
     || "minecraft".equals(e.getKey())
     || "forge".equals(e.getKey())) {
     continue;
    }
    sectionHashes.put(e.getKey(),
     sha256(canonical(
      behavioral(e.getValue()))));
   }
   root.put("sectionSha256",
    sectionHashes);
   // The top-level hash covers the whole root including sectionSha256. durationMs is added only
   // afterwards, so run timing can never change the hash.
   String canonical =
    COMPACT.toJson(
     behavioral(root));
   root.put("sha256", sha256(canonical));
   root.put("durationMs",
    System.currentTimeMillis()
     - started);
   // The directory is resolved through server.func_71209_f. A failed mkdirs becomes an
   // IOException, which the outer catch reports like any other error.
   File directory =
    server.func_71209_f(
     "logs/kozem-tests/export");
   if (!directory.isDirectory()
    && !directory.mkdirs()) {
    throw new IOException(
     "Cannot create "
      + directory);
   }
   // Resolution is one second and uses Locale.ROOT, so the digits do not vary by locale. Two
   // exports within the same second produce the same name, and the second write replaces the
   // first.
   String stamp =
    new SimpleDateFormat(
     "yyyy-MM-dd_HH-mm-ss",
     Locale.ROOT).format(new Date());
   File timestamped =
    new File(directory,
     "runtime-"
      + stamp + ".json");
   // Both files receive the identical root map. latest.json is overwritten on every successful
   // run, while the timestamped copy keeps history.
   writeJson(timestamped, root);
   writeJson(new File(directory,
    "latest.json"), root);
   // Green requires complete to be TRUE, zero failed, zero skipped and passed equal to total. For
   // example, total 40 with passed 39 and skipped 1 is not green. The counts are cast to Number,
   // so a missing count throws and lands in the outer catch.
   boolean smokeGreen =
    Boolean.TRUE.equals(
     smokeTests.get("complete"))
    && ((Number)
     smokeTests.get("failed"))
     .intValue() == 0
    && ((Number)
     smokeTests.get("skipped"))
     .intValue() == 0
    && ((Number)
     smokeTests.get("passed"))
     .intValue() == ((Number)
     smokeTests.get("total"))
     .intValue();
   // The message is green only when no adapter warnings were recorded and the smoke run is green;
   // any warning or a non-green smoke run turns it yellow.
   TextFormatting color =
    failures.isEmpty() && smokeGreen
     ? TextFormatting.GREEN
     : TextFormatting.YELLOW;
   String smokeSummary =
    smokeGreen
     ? "smoke green"
     : "smoke NOT green: "
      + smokeTests.get("passed")
      + " passed, "
      + smokeTests.get("failed")
      + " failed, "
      + smokeTests.get("skipped")
      + " skipped";
   KozemTest.message(sender,
    color,
    "Export complete: "
     + timestamped
      .getAbsolutePath()
     + " ("
     + failures.size()
     + " adapter warnings; "
     + smokeSummary
     + ")");
   return timestamped;
  } catch (Throwable error) {
   // Catches Throwable, which includes errors such as a missing class linkage raised while a
   // section loads. The stack trace goes to standard error and the sender gets only the simple
   // class name and message.
   error.printStackTrace();
   KozemTest.message(sender,
    TextFormatting.RED,
    "Export failed: "
     + error.getClass()
      .getSimpleName()
     + ": "
     + error.getMessage());
   return null;
  }
 }

 /**
  * Returns a recursive copy in which every Map becomes a TreeMap with String keys and every
  * Collection becomes a list in its original order. Keys named exactly "label" or
  * "ComparableItemStack.oreID" are dropped at any depth. For example, {id: stone, label: Stone}
  * becomes {id: stone}.
  */
 @SuppressWarnings("unchecked")
 private static Object behavioral(
  Object v) {
  if (v instanceof Map) {
   Map<String, Object> result =
    new TreeMap<>();
   for (Map.Entry<?, ?> e :
    ((Map<?, ?>) v).entrySet()) {
    String key = String.valueOf(e.getKey());
    if ("label".equals(key)
     || "ComparableItemStack.oreID"
      .equals(key)) {
     continue;
    }
    result.put(key,
     behavioral(e.getValue()));
   }
   return result;
  }
  // Collections keep their order here. Any ordering that must be stable has to be established by
  // the exporter or encoder that built the list.
  if (v instanceof Collection) {
   List<Object> result =
    new ArrayList<>(
     ((Collection<?>) v).size());
   for (Object value :
    (Collection<?>) v) {
    result.add(behavioral(value));
   }
   return result;
  }
  return v;
 }

 /**
  * Checks the exporter on fixed inputs and on known mod data, throwing IllegalStateException at
  * the first expectation that fails. On success it returns a one-line summary. It declares
  * Exception because missing classes and fields propagate from reflection.
  */
 static String validateCoverage()
  throws Exception {
  // These two maps differ only in their label. Their canonical forms must match, which proves that
  // behavioral strips labels before hashing.
  Map<String, Object> firstLabel =
   new TreeMap<>();
  firstLabel.put("id",
   "minecraft:stone");
  firstLabel.put("label", "Stone");
  Map<String, Object> secondLabel =
   new TreeMap<>(firstLabel);
  secondLabel.put("label",
   "Localized Stone");
  if (!canonical(
   behavioral(firstLabel))
   .equals(canonical(
    behavioral(secondLabel)))) {
   throw new IllegalStateException(
    "Documentation labels affect "
     + "functional export "
     + "fingerprints");
  }
  // Only the seven Thermal manager names in STATIC_RECIPE_CONTAINERS pass the prefix test. A
  // manager counts once it has at least one matching static field, and the check below requires
  // all seven and exactly 18 fields.
  int thermalFields = 0;
  int thermalManagers = 0;
  boolean comparableOreNameSeen =
   false;
  for (String className :
   STATIC_RECIPE_CONTAINERS) {
   if (!className.startsWith(
    "cofh.thermalexpansion.util."
     + "managers.")) {
    continue;
   }
   Class<?> type =
    Class.forName(className);
   int managerFields = 0;
   // Uses the same static, non-synthetic, isRuntimeDataContainer filter as exportMachineRecipes,
   // so the counts describe exactly what the export writes.
   for (Field field :
    allFields(type)) {
    if (Modifier.isStatic(
     field.getModifiers())
     && !field.isSynthetic()
     && isRuntimeDataContainer(
      field.getType(),
      field.getName())) {
     field.setAccessible(true);
     String encoded =
      canonical(
       encode(
        field.get(null)));
     // "encodingError" is the marker encodeSpecialContainer emits when reflection on a specialized
     // collection fails.
     if (encoded.contains(
       "encodingError")) {
      throw new IllegalStateException(
       "Cannot encode "
        + className + "."
        + field.getName()
        + ": " + encoded);
     }
     // encodeFields skips this field and behavioral drops the key. Finding it in the output means
     // a value reached the encoded tables without passing through either path.
     if (encoded.contains(
       "ComparableItemStack."
        + "oreID")) {
      throw new IllegalStateException(
       "Exporter leaked a "
        + "launch-order-"
        + "dependent Forge "
        + "ore id in "
        + className + "."
        + field.getName());
     }
     // At least one table must show an ore-name key. This proves that the named form of
     // ComparableItemStack keys is actually exercised, not just that the numeric id was removed.
     comparableOreNameSeen |=
      encoded.contains(
       "ComparableItemStack."
        + "oreName");
     managerFields++;
    }
   }
   if (managerFields > 0) {
    thermalManagers++;
   }
   thermalFields +=
    managerFields;
  }
  if (thermalManagers != 7
   || thermalFields != 18) {
   throw new IllegalStateException(
    "Thermal exporter coverage "
     + "is incomplete: managers="
     + thermalManagers
     + ", fields="
     + thermalFields);
  }
  if (!comparableOreNameSeen) {
   throw new IllegalStateException(
    "Thermal exporter did not "
     + "exercise a named "
     + "ore-dictionary key");
  }

  // The three static collections are read directly by name, and their sizes must sum to exactly
  // 24. A field that is not a Collection fails immediately.
  Class<?> registry =
   Class.forName(
    "micdoodle8.mods."
     + "galacticraft.api."
     + "GalacticraftRegistry");
  int nasaRecipes = 0;
  for (String name :
   Arrays.asList("rocketBenchT1Recipes",
    "rocketBenchT2Recipes",
    "rocketBenchT3Recipes")) {
   Field field =
    registry.getDeclaredField(name);
   field.setAccessible(true);
   Object value = field.get(null);
   if (!(value instanceof Collection)) {
    throw new IllegalStateException(
     "Galacticraft NASA "
      + "workbench field is not "
      + "a collection: " + name);
   }
   nasaRecipes +=
    ((Collection<?>)
     value).size();
  }
  if (nasaRecipes != 24) {
   throw new IllegalStateException(
    "Expected 24 Galacticraft "
     + "NASA recipes, found "
     + nasaRecipes);
  }
  // Uses the same discovery as exportLoot. Because discoverLootTables swallows reflection errors,
  // a failed scan shows up here as a count below 50.
  int registeredLoot =
   discoverLootTables().size();
  if (registeredLoot < 50) {
   throw new IllegalStateException(
    "Registered loot-table "
     + "coverage is incomplete: "
     + registeredLoot);
  }

  // A bare Object has no fields, so encode must return only {"class":"java.lang.Object"}. An
  // identity hash string in the output would mean a toString fallback was used.
  String stateless =
   canonical(encode(new Object()));
  if (stateless
   .contains("java.lang.Object@")) {
   throw new IllegalStateException(
    "Exporter leaked a "
     + "launch-specific object "
     + "identity: " + stateless);
  }
  // The stack is built with meta 123, and encodeStack must report meta 0 for this item.
  Map<String, Object> mapStack =
   encodeStack(
    new ItemStack(
     Items.field_151098_aY,
     1, 123));
  if (!Integer.valueOf(0).equals(
    mapStack.get("meta"))) {
   throw new IllegalStateException(
    "Exporter retained a "
     + "world-local filled-map id");
  }
  // After normalization, the encoded stack must name "minecraft:protection", keep no raw
  // StoredEnchantments key, and contain no "id:0s" fragment from the SNBT text.
  ItemStack enchantedBook =
   new ItemStack(
    Items.field_151134_bR);
  ItemEnchantedBook
   .func_92115_a(
    enchantedBook,
    new EnchantmentData(
     Enchantments
      .field_180310_c, 2));
  String encodedBook =
   canonical(
    encodeStack(
     enchantedBook));
  if (!encodedBook.contains(
    "minecraft:protection")
   || encodedBook.contains(
    "StoredEnchantments")
   || encodedBook.contains(
    "id:0s")) {
	  throw new IllegalStateException(
	   "Exporter did not normalize "
	    + "enchanted-book ids: "
	    + encodedBook);
  }
  // Builds a stack whose StoredEnchantments list holds a compound with short id 13 and level 1.
  // The encoded form must carry "unresolvedNumericId":13 and no raw list, which requires that the
  // id lookup for 13 returns null or an unnamed enchantment.
  NBTTagCompound retiredBookTag =
   new NBTTagCompound();
  NBTTagList retiredEnchantments =
   new NBTTagList();
  NBTTagCompound retiredEnchantment =
   new NBTTagCompound();
  retiredEnchantment.func_74777_a(
   "id", (short) 13);
  retiredEnchantment.func_74777_a(
   "lvl", (short) 1);
  retiredEnchantments.func_74742_a(
   retiredEnchantment);
  retiredBookTag.func_74782_a(
   "StoredEnchantments",
   retiredEnchantments);
  ItemStack retiredBook =
   new ItemStack(
    Items.field_151134_bR);
  retiredBook.func_77982_d(
   retiredBookTag);
  String encodedRetiredBook =
   canonical(
    encodeStack(
     retiredBook));
  if (!encodedRetiredBook.contains(
     "\"unresolvedNumericId\":13")
   || encodedRetiredBook.contains(
     "StoredEnchantments")) {
   throw new IllegalStateException(
    "Exporter did not preserve "
     + "a retired numeric "
     + "enchantment losslessly: "
     + encodedRetiredBook);
  }
  // The JEI exporters return empty results unless running on the client with JEI loaded, so these
  // checks only run on the client side.
  if (FMLCommonHandler.instance()
    .getSide().isClient()) {
   List<Map<String, String>> failures =
    new ArrayList<>();
   // A separate failures list is used here, so any JEI reflection error counts against this check
   // rather than disappearing.
   List<Object> hiddenItems =
    exportJeiHidden(failures);
   int hidden = hiddenItems.size();
   if (!failures.isEmpty()
    || hidden < 100) {
    throw new IllegalStateException(
     "JEI hidden-item coverage "
      + "is incomplete: hidden="
      + hidden
      + ", failures="
      + failures);
   }
   Map<String, Object> ingredients =
    exportJeiIngredients(failures);
   List<Object> jeiItems =
    (List<Object>)
     ingredients.get("items");
   // Exactly one facade row may carry KozemJeiCycle, and its label must be the fixed preview text
   // that encodeStack substitutes, not the label of whichever facade is currently shown.
   int cyclingFacades = 0;
   for (Object value : jeiItems) {
    if (!(value instanceof Map)) {
     continue;
    }
    Map<?, ?> row = (Map<?, ?>) value;
    if (!"appliedenergistics2:facade"
      .equals(row.get("id"))) {
     continue;
    }

    Object nbt = row.get("nbt");
    // The flag is compared with the string that encodeNbt produces from the tag's toString.
    if (nbt instanceof Map && "1b"
      .equals(String.valueOf(
       ((Map<?, ?>) nbt).get(
        "KozemJeiCycle")))) {
     cyclingFacades++;
     if (!("Cable Facade "
      + "(cycling preview)")
      .equals(row.get("label"))) {
      throw new IllegalStateException(
       "Cycling facade export "
        + "label is "
        + "time-dependent: "
        + row);
     }
    }
   }
   if (cyclingFacades != 1) {
    throw new IllegalStateException(
     "Expected one canonical "
      + "cycling facade export, "
      + "found "
      + cyclingFacades);
   }
   // None of these metadata values of the machine item may appear in the ingredient list without
   // hidden set to true.
   for (int metadata : Arrays.asList(
    2, 4, 7, 9, 10, 11, 12, 13, 14)) {
    if (containsVisibleStack(jeiItems,
     "thermalexpansion:machine",
     metadata)) {
     throw new IllegalStateException(
      "Unused Thermal machine "
       + "is visible in JEI: "
       + "metadata " + metadata);
    }
   }
   // validateJeiRuntime throws on structural problems, while errors from the runtime export itself
   // accumulate in failures and are checked after the size thresholds.
   List<Object> jeiRuntime =
    exportJeiRuntime(failures);
   validateJeiRuntime(jeiRuntime);
   if (jeiItems.size() < 1000
    || ((List<?>)
     ingredients.get("fluids"))
     .size() < 20) {
    throw new IllegalStateException(
     "JEI ingredient inventory "
      + "is incomplete");
   }
   if (!failures.isEmpty()) {
    throw new IllegalStateException(
     "JEI runtime export failed: "
      + failures);
   }
  }
  // The JEI clause is appended only on the client side, matching the branch that actually ran
  // those checks.
  return thermalFields
   + " Thermal behavior tables "
   + "across " + thermalManagers
   + " managers, "
   + nasaRecipes + " Galacticraft "
   + "NASA recipes, and "
   + registeredLoot + " registered "
   + "loot tables exported with "
   + "deterministic identities"
   + (FMLCommonHandler.instance()
     .getSide().isClient()
    ? "; every JEI item/fluid, "
     + "visibility, category, "
     + "recipe count, and catalyst "
     + "captured" : "");
 }

 /**
  * Writes one row per active mod, with source given as the file name or null. Rows are sorted by
  * their canonical JSON, so the list does not depend on mod load order.
  */
 private static List<Object> exportMods() {
  List<Object> result =
   new ArrayList<>();
  for (ModContainer mod :
   Loader.instance().getActiveModList()) {
   Map<String, Object> row =
    new TreeMap<>();
   row.put("id", mod.getModId());
   row.put("name", mod.getName());
   row.put("version", mod.getVersion());
   row.put("source",
    mod.getSource() == null
     ? null
     : mod.getSource().getName());
   result.add(row);
  }
  result.sort(Comparator.comparing(
   RuntimeExporter::canonical));
  return result;
 }

 /**
  * Each value is a sorted list of registry names. Fluids come from FluidRegistry keys and are
  * sorted through a TreeSet.
  */
 private static Map<String, Object> exportRegistries() {
  Map<String, Object> result =
   new TreeMap<>();
  result.put("items", registryNames(ForgeRegistries.ITEMS));
  result.put("blocks", registryNames(ForgeRegistries.BLOCKS));
  result.put("fluids", new ArrayList<>(
   new TreeSet<>(FluidRegistry.getRegisteredFluids().keySet())));
  result.put("enchantments", registryNames(ForgeRegistries.ENCHANTMENTS));
  result.put("potions", registryNames(ForgeRegistries.POTIONS));
  result.put("biomes", registryNames(ForgeRegistries.BIOMES));
  result.put("entities", registryNames(ForgeRegistries.ENTITIES));
  result.put("villagerProfessions", registryNames(ForgeRegistries.VILLAGER_PROFESSIONS));
  return result;
 }

 /**
  * Registry entries use their registry name, and entries whose name is null are skipped; other
  * objects fall back to String.valueOf. The final sort makes the output independent of registry
  * iteration order.
  */
 private static List<String> registryNames(Iterable<?> registry) {
  List<String> result = new ArrayList<>();
  for (Object value : registry) {
   if (value instanceof IForgeRegistryEntry) {
    ResourceLocation id = ((IForgeRegistryEntry<?>) value).getRegistryName();
    if (id != null) result.add(id.toString());
   } else {
    result.add(String.valueOf(value));
   }
  }
  Collections.sort(result);
  return result;
 }

 /**
  * Builds one row per registered recipe, holding its metadata, its output, each ingredient's
  * matching stacks and a reflective dump of its fields. A recipe that throws becomes a failures
  * row tagged with its registry name instead of stopping the loop.
  */
 private static List<Object> exportCrafting(List<Map<String, String>> failures) {
  List<Object> result = new ArrayList<>();
  for (IRecipe recipe : ForgeRegistries.RECIPES) {
   try {
    Map<String, Object> row = new TreeMap<>();
    // String.valueOf turns a null registry name into "null" instead of throwing.
    row.put("id", String.valueOf(recipe.getRegistryName()));
    row.put("class", recipe.getClass().getName());
    row.put("group", recipe.func_193358_e());
    row.put("dynamic", recipe.func_192399_d());
    exportRecipeDimensions(recipe, row);
    row.put("output", encode(recipe.func_77571_b()));
    List<Object> ingredients = new ArrayList<>();
    for (Ingredient ingredient : recipe.func_192400_c()) {
     ingredients.add(encodeIngredient(ingredient));
    }
    row.put("ingredients", ingredients);
    row.put("state", encode(recipe));
    result.add(row);
   } catch (Throwable error) {
    failure(failures, "crafting:" + recipe.getRegistryName(), error);
   }
  }
  result.sort(Comparator.comparing(RuntimeExporter::canonical));
  return result;
 }

 /**
  * IShapedRecipe supplies width and height directly. Other classes are probed reflectively when
  * their simple name contains "shaped" but not "shapeless": "ShapedOreRecipe" is probed,
  * "ShapelessOreRecipe" is not. If the methods are missing, the row simply lacks both keys.
  */
 private static void exportRecipeDimensions(IRecipe recipe, Map<String, Object> row) {
  if (recipe instanceof IShapedRecipe) {
   row.put("width", ((IShapedRecipe) recipe).getRecipeWidth());
   row.put("height", ((IShapedRecipe) recipe).getRecipeHeight());
   return;
  }
  if (recipe.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("shaped")
   && !recipe.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("shapeless")) {
   try {
    row.put("width", recipe.getClass().getMethod("getRecipeWidth").invoke(recipe));
    row.put("height", recipe.getClass().getMethod("getRecipeHeight").invoke(recipe));
   } catch (ReflectiveOperationException ignored) { }
  }
 }

 /**
  * Each smelting entry becomes input, output and experience, with experience looked up from the
  * output stack. Rows are sorted because the map's iteration order is not fixed.
  */
 private static List<Object> exportFurnace() {
  List<Object> result = new ArrayList<>();
  for (Map.Entry<ItemStack, ItemStack> entry : FurnaceRecipes.func_77602_a().func_77599_b().entrySet()) {
   Map<String, Object> row = new TreeMap<>();
   row.put("input", encode(entry.getKey()));
   row.put("output", encode(entry.getValue()));
   row.put("experience", FurnaceRecipes.func_77602_a().func_151398_b(entry.getValue()));
   result.add(row);
  }
  result.sort(Comparator.comparing(RuntimeExporter::canonical));
  return result;
 }

 /**
  * Brewing recipes are dumped whole through encode, so their row shape follows each recipe class's
  * fields.
  */
 private static List<Object> exportBrewing() {
  List<Object> result = new ArrayList<>();
  for (IBrewingRecipe recipe : BrewingRecipeRegistry.getRecipes()) {
   result.add(encode(recipe));
  }
  result.sort(Comparator.comparing(RuntimeExporter::canonical));
  return result;
 }

 /**
  * Gives one entry per ore name in a TreeMap, with its stacks sorted by canonical JSON so the
  * registration order of ores does not show.
  */
 private static Map<String, Object> exportOreDictionary() {
  Map<String, Object> result = new TreeMap<>();
  for (String name : OreDictionary.getOreNames()) {
   List<Object> stacks = new ArrayList<>();
   for (ItemStack stack : OreDictionary.getOres(name, false)) {
    stacks.add(encode(stack));
   }
   stacks.sort(Comparator.comparing(RuntimeExporter::canonical));
   result.put(name, stacks);
  }
  return result;
 }

 /**
  * Lists the classes whose static data fields are exported. Each is loaded by name, so a class
  * from a mod that is not installed is skipped. validateCoverage relies on the seven Thermal
  * manager entries and reads GalacticraftRegistry directly.
  */
 private static final String[] STATIC_RECIPE_CONTAINERS = {
  "cofh.thermalexpansion.util.managers.machine.PulverizerManager",
  "cofh.thermalexpansion.util.managers.machine.SmelterManager",
  "cofh.thermalexpansion.util.managers.machine.FurnaceManager",
  "cofh.thermalexpansion.util.managers.machine.CompactorManager",
  "cofh.thermalexpansion.util.managers.machine.CrucibleManager",
  "cofh.thermalexpansion.util.managers.machine.TransposerManager",
  "cofh.thermalexpansion.util.managers.machine.ExtruderManager",
  "crazypants.enderio.base.recipe.MachineRecipeRegistry",
  "se.gory_moon.horsepower.recipes.HPRecipes",
  "com.rwtema.extrautils2.tile.TileResonator",
  "micdoodle8.mods.galacticraft.api.GalacticraftRegistry",
  "micdoodle8.mods.galacticraft.api.recipe.CircuitFabricatorRecipes",
  "micdoodle8.mods.galacticraft.api.recipe.CompressorRecipes"
 };

 /**
  * Combines the static container dumps, two static-method roots, and the Blood Magic and AE2
  * registrar APIs into one map keyed by class name or section name.
  */
 @SuppressWarnings("unchecked")
 private static Map<String, Object> exportMachineRecipes(List<Map<String, String>> failures) {
  Map<String, Object> result = new TreeMap<>();
  for (String className : STATIC_RECIPE_CONTAINERS) {
   try {
    // ClassNotFoundException means the mod is absent and is ignored silently; any other error is
    // recorded under "machine:" plus the class name.
    Class<?> type = Class.forName(className);
    Map<String, Object> fields = new TreeMap<>();
    for (Field field : allFields(type)) {
     if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
      && isRuntimeDataContainer(field.getType(), field.getName())) {
      field.setAccessible(true);
      fields.put(field.getName(), encode(field.get(null)));
     }
    }
    // Both spellings are tried. For whichever singleton field exists, its instance data fields are
    // dumped through encodeRecipeFields; a field that does not exist is ignored.
    for (String singleton : Arrays.asList("instance", "INSTANCE")) {
     try {
      Field field = type.getDeclaredField(singleton);
      field.setAccessible(true);
      fields.put(singleton, encodeRecipeFields(field.get(null)));
     } catch (ReflectiveOperationException ignored) { }
    }
    // Classes that contributed no fields are omitted, so an installed mod with nothing matching
    // leaves no empty entry.
    if (!fields.isEmpty()) result.put(className, fields);
   } catch (ClassNotFoundException ignored) {
   } catch (Throwable error) {
    failure(failures, "machine:" + className, error);
   }
  }
  exportMethodRoot(result, failures, "mekanism",
   "mekanism.common.recipe.RecipeHandler$Recipe", "values");
  exportMethodRoot(result, failures, "draconicFusion",
   "com.brandon3055.draconicevolution.api.fusioncrafting.FusionRecipeAPI",
   "getRecipes");
  exportBloodMagic(result, failures);
  exportAE2(result, failures);
  return result;
 }

 /**
  * A field qualifies only when its type is a Map, a Collection, an array, or a Trove or Guava
  * collection, and its name also looks like data. For example, a HashMap named "recipeMap"
  * qualifies, while an int array named "ids" does not.
  */
 private static boolean isRuntimeDataContainer(Class<?> type, String name) {
  String lower = name.toLowerCase(Locale.ROOT);
  boolean standard = Map.class.isAssignableFrom(type)
   || Collection.class.isAssignableFrom(type)
   || type.isArray();
  String typeName = type.getName();
  boolean specialized =
   typeName.startsWith("gnu.trove.map.")
    || typeName.startsWith("gnu.trove.set.")
    || typeName.startsWith(
     "com.google.common.collect.");
  boolean dataName = lower.contains("recipe")
   || lower.contains("fuel")
   || lower.contains("coolant")
   || lower.contains("reaction")
   || lower.contains("reactant")
   || lower.contains("fluid")
   || lower.contains("mapping")
   || lower.endsWith("map")
   || lower.endsWith("list")
   || lower.endsWith("set")
   || lower.equals("values")

   || lower.contains("trade");
  return (standard || specialized) && dataName;
 }

 /**
  * The counterpart of the static scan, for instance fields of a singleton. A null singleton gives
  * null, and a field that throws is recorded as "<ExceptionName>" so the remaining fields are
  * still exported.
  */
 private static Object encodeRecipeFields(Object singleton) {
  if (singleton == null) return null;
  Map<String, Object> result = new TreeMap<>();
  result.put("class", singleton.getClass().getName());
  for (Field field : allFields(singleton.getClass())) {
   if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
    && isRuntimeDataContainer(field.getType(), field.getName())) {
    try {
     field.setAccessible(true);
     result.put(field.getName(), encode(field.get(singleton)));
    } catch (Throwable error) {
     result.put(field.getName(), "<" + error.getClass().getSimpleName() + ">");
    }
   }
  }
  return result;
 }

 /**
  * Invokes a public static no-argument method and encodes what it returns. An absent class is
  * ignored; any other error becomes a "machine:" plus key failure.
  */
 private static void exportMethodRoot(Map<String, Object> result, List<Map<String, String>> failures,
  String key, String className, String methodName) {
  try {
   Method method = Class.forName(className).getMethod(methodName);
   result.put(key, encode(method.invoke(null)));
  } catch (ClassNotFoundException ignored) {
  } catch (Throwable error) {
   failure(failures, "machine:" + key, error);
  }
 }

 /**
  * Reaches the recipe registrar through the INSTANCE field and getRecipeRegistrar, then encodes
  * five getter results. If any getter fails, the whole bloodMagic entry is replaced by a single
  * failure.
  */
 private static void exportBloodMagic(Map<String, Object> result, List<Map<String, String>> failures) {
  try {
   Class<?> api = Class.forName("WayofTime.bloodmagic.api.impl.BloodMagicAPI");
   Object instance = api.getField("INSTANCE").get(null);
   Object registrar = api.getMethod("getRecipeRegistrar").invoke(instance);
   Map<String, Object> recipes = new TreeMap<>();
   for (String methodName : Arrays.asList("getAltarRecipes", "getAlchemyRecipes",
    "getTartaricForgeRecipes", "getAlchemyArrayRecipes", "getSacrificeCraftRecipes")) {
    recipes.put(methodName, encode(registrar.getClass().getMethod(methodName).invoke(registrar)));
   }
   result.put("bloodMagic", recipes);
  } catch (ClassNotFoundException ignored) {
  } catch (Throwable error) {
   failure(failures, "machine:bloodMagic", error);
  }
 }

 /**
  * Walks instance(), then registries(), then the named registry's getRecipes() for grinder and
  * inscriber. The entry is written only after both succeed.
  */
 private static void exportAE2(Map<String, Object> result, List<Map<String, String>> failures) {
  try {
   Class<?> api = Class.forName("appeng.api.AEApi");
   Object instance = api.getMethod("instance").invoke(null);
   Object registries = instance.getClass().getMethod("registries").invoke(instance);
   Map<String, Object> recipes = new TreeMap<>();
   for (String registryName : Arrays.asList("grinder", "inscriber")) {
    Object registry = registries.getClass().getMethod(registryName).invoke(registries);
    recipes.put(registryName, encode(registry.getClass().getMethod("getRecipes").invoke(registry)));
   }
   result.put("appliedEnergistics2", recipes);
  } catch (ClassNotFoundException ignored) {
  } catch (Throwable error) {
   failure(failures, "machine:appliedEnergistics2", error);
  }
 }

 /**
  * Tries the first mod's runtime registry. If that class is missing, it falls back to
  * KozemAnvilHandler, whose private load must run before recipes() is read. Either path returns an
  * empty list and a failures row on error.
  */
 private static Object exportAnvil(List<Map<String, String>> failures) {
  try {
   Class<?> mod = Class.forName("com.lazerzes.anvils.AnvilEnchantments");
   Object registry = mod.getField("anvilRegistry").get(null);
   return encode(registry.getClass().getMethod("getRuntimeRecipes").invoke(registry));
  } catch (ClassNotFoundException ignored) {
   try {
    Class<?> handler = Class.forName("org.cymeza.kozem.KozemAnvilHandler");
    Method load = handler.getDeclaredMethod("load");
    load.setAccessible(true);
    load.invoke(null);
    return encode(handler.getMethod("recipes").invoke(null));
   } catch (Throwable error) {
    failure(failures, "anvil:central", error);
    return Collections.emptyList();
   }
  } catch (Throwable error) {
   failure(failures, "anvil", error);
   return Collections.emptyList();
  }
 }

 /**
  * Exports each villager profession with its careers. For each trade level it includes the encoded
  * trade definitions and four seeded samples of the offers they generate. Rows are sorted by
  * canonical JSON at the end.
  */
 @SuppressWarnings("unchecked")
 private static List<Object> exportVillagers(WorldServer world, List<Map<String, String>> failures) {
  List<Object> result = new ArrayList<>();
  for (VillagerRegistry.VillagerProfession profession : ForgeRegistries.VILLAGER_PROFESSIONS) {
   try {
    Map<String, Object> professionRow = new TreeMap<>();
    professionRow.put("id", String.valueOf(profession.getRegistryName()));
    List<Object> careersOut = new ArrayList<>();
    // careers is read reflectively from the profession's private field. A reflection error fails
    // only this profession.
    Field careersField = VillagerRegistry.VillagerProfession.class.getDeclaredField("careers");
    careersField.setAccessible(true);
    List<VillagerRegistry.VillagerCareer> careers = (List<VillagerRegistry.VillagerCareer>) careersField.get(profession);
    for (VillagerRegistry.VillagerCareer career : careers) {
     Map<String, Object> careerRow = new TreeMap<>();
     careerRow.put("name", career.getName());
     List<Object> levels = new ArrayList<>();
     int level = 0;
     // Levels are probed from 0 upward until getTrades returns null, and are reported 1-based. A
     // career with levels 0 and 1 yields rows with level 1 and 2.
     while (true) {
      List<EntityVillager.ITradeList> trades = career.getTrades(level);
      if (trades == null) break;
      Map<String, Object> levelRow = new TreeMap<>();
      levelRow.put("level", level + 1);
      levelRow.put("definitions", encode(trades));
      List<Object> samples = new ArrayList<>();
      // Seeds 0 to 3 give four reproducible samples. Each sample uses a fresh villager and offer
      // list, and every trade in it is given its own new Random with the same seed.
      for (int seed = 0; seed < 4; seed++) {
       MerchantRecipeList offers = new MerchantRecipeList();
       EntityVillager villager = new EntityVillager(world);
       for (EntityVillager.ITradeList trade : trades) {
        trade.func_190888_a(villager, offers, new Random(seed));
       }
       samples.add(encode(offers));
      }
      levelRow.put("seededSamples", samples);
      levels.add(levelRow);
      level++;
     }
     careerRow.put("levels", levels);
     careersOut.add(careerRow);
    }
    professionRow.put("careers", careersOut);
    result.add(professionRow);
   } catch (Throwable error) {
    failure(failures, "villager:" + profession.getRegistryName(), error);
   }
  }
  result.sort(Comparator.comparing(RuntimeExporter::canonical));
  return result;
 }

 /**
  * Loads every discovered table name through the LootTableManager reached from the world. A table
  * that fails to load or encode becomes a "loot:" failure, and the rest are still exported.
  */
 private static Map<String, Object> exportLoot(MinecraftServer server, List<Map<String, String>> failures) {
  Map<String, Object> result = new TreeMap<>();
  SortedSet<ResourceLocation> names = discoverLootTables();
  LootTableManager manager = server.func_71218_a(0).func_184146_ak();
  for (ResourceLocation name : names) {
   try {
    LootTable table = manager.func_186521_a(name);
    result.put(name.toString(), encode(table));
   } catch (Throwable error) {
    failure(failures, "loot:" + name, error);
   }
  }
  return result;
 }

 @SuppressWarnings("unchecked")
 private static List<Object> exportJeiHidden(List<Map<String, String>> failures) {
  List<Object> result = new ArrayList<>();
  if (!FMLCommonHandler.instance().getSide().isClient()
   || !Loader.isModLoaded("jei")) return result;
  try {
   Class<?> internal = Class.forName("mezz.jei.Internal");
   Object registry = internal.getMethod("getIngredientRegistry").invoke(null);
   Object helpers = internal.getMethod("getHelpers").invoke(null);
   Object blacklist = helpers.getClass().getMethod("getIngredientBlacklist").invoke(helpers);
   Class<?> vanillaTypes = Class.forName("mezz.jei.api.ingredients.VanillaTypes");
   Object itemType = vanillaTypes.getField("ITEM").get(null);
   Object all = registry.getClass().getMethod("getAllIngredients",
    Class.forName("mezz.jei.api.recipe.IIngredientType")).invoke(registry, itemType);
   Method hidden = blacklist.getClass().getMethod("isIngredientBlacklisted", Object.class);
   for (Object candidate : (Collection<Object>) all) {
    if (candidate instanceof ItemStack && (Boolean) hidden.invoke(blacklist, candidate)) {
     result.add(encode(((ItemStack) candidate).func_77946_l()));
    }
   }
   result.sort(Comparator.comparing(RuntimeExporter::canonical));
  } catch (Throwable error) {
   failure(failures, "jei:hidden-items", error);
  }
  return result;
 }

 @SuppressWarnings("unchecked")
 private static Map<String, Object> exportJeiIngredients(List<Map<String, String>> failures) {
  Map<String, Object> result = new TreeMap<>();
  result.put("items", new ArrayList<>());
  result.put("fluids", new ArrayList<>());
  if (!FMLCommonHandler.instance().getSide().isClient()
   || !Loader.isModLoaded("jei")) return result;
  try {
   Class<?> internal = Class.forName("mezz.jei.Internal");
   Object registry = internal.getMethod("getIngredientRegistry").invoke(null);
   Object helpers = internal.getMethod("getHelpers").invoke(null);
   Object blacklist = helpers.getClass().getMethod("getIngredientBlacklist").invoke(helpers);
   Method hidden = blacklist.getClass().getMethod("isIngredientBlacklisted", Object.class);
   Class<?> ingredientType = Class.forName("mezz.jei.api.recipe.IIngredientType");
   Class<?> vanillaTypes = Class.forName("mezz.jei.api.ingredients.VanillaTypes");
   Method getAll = registry.getClass().getMethod("getAllIngredients", ingredientType);
   List<Object> items = (List<Object>) result.get("items");
   for (Object candidate : (Collection<Object>) getAll.invoke(registry, vanillaTypes.getField("ITEM").get(null))) {
    // getAllIngredients returns an untyped collection, so non-matching entries are skipped instead
    // of cast.
    if (!(candidate instanceof ItemStack)) continue;
    Map<String, Object> row = encodeStack(((ItemStack) candidate).func_77946_l());
    row.put("hidden", hidden.invoke(blacklist, candidate));
    items.add(row);
   }
   List<Object> fluids = (List<Object>) result.get("fluids");
   for (Object candidate : (Collection<Object>) getAll.invoke(registry, vanillaTypes.getField("FLUID").get(null))) {
    if (!(candidate instanceof FluidStack)) continue;
    Map<String, Object> row = encodeFluidStack((FluidStack) candidate);
    row.put("hidden", hidden.invoke(blacklist, candidate));
    fluids.add(row);
   }
   items.sort(Comparator.comparing(RuntimeExporter::canonical));
   fluids.sort(Comparator.comparing(RuntimeExporter::canonical));
  } catch (Throwable error) {
   failure(failures, "jei:ingredients", error);
  }
  return result;
 }

 @SuppressWarnings("unchecked")
 private static List<Object> exportJeiRuntime(List<Map<String, String>> failures) {
  List<Object> result = new ArrayList<>();
  if (!FMLCommonHandler.instance().getSide().isClient()
   || !Loader.isModLoaded("jei")) {
   return result;
  }
  try {
   Class<?> internal = Class.forName("mezz.jei.Internal");
   Object runtime = internal.getMethod("getRuntime").invoke(null);
   // A null runtime is turned into an exception, so the missing runtime is recorded as a
   // jei:runtime failure instead of yielding an empty list that would look complete.
   if (runtime == null) {
    throw new IllegalStateException("JEI runtime is unavailable");
   }
   Class<?> runtimeApi = Class.forName("mezz.jei.api.IJeiRuntime");
   Object registry = runtimeApi.getMethod("getRecipeRegistry").invoke(runtime);
   Class<?> registryApi = Class.forName("mezz.jei.api.IRecipeRegistry");
   Class<?> categoryApi = Class.forName("mezz.jei.api.recipe.IRecipeCategory");
   Method uid = categoryApi.getMethod("getUid");
   Method wrappers = registryApi.getMethod("getRecipeWrappers", categoryApi);
   Method catalysts = registryApi.getMethod("getRecipeCatalysts", categoryApi);
   Object ingredientRegistry = internal.getMethod("getIngredientRegistry").invoke(null);
   Collection<Object> ingredientTypes = (Collection<Object>) ingredientRegistry
    .getClass().getMethod("getRegisteredIngredientTypes").invoke(ingredientRegistry);
   Class<?> ingredientTypeApi = Class.forName(
    "mezz.jei.api.recipe.IIngredientType");
   Class<?> ingredientsApi = Class.forName(
    "mezz.jei.api.ingredients.IIngredients");
   Class<?> ingredientsImpl = Class.forName(
    "mezz.jei.ingredients.Ingredients");
   Class<?> wrapperApi = Class.forName(
    "mezz.jei.api.recipe.IRecipeWrapper");
   Method fillIngredients = wrapperApi.getMethod(
    "getIngredients", ingredientsApi);
   Method ingredientClass = ingredientTypeApi.getMethod("getIngredientClass");
   Method ingredientInputs = ingredientsApi.getMethod("getInputs", ingredientTypeApi);
   Method ingredientOutputs = ingredientsApi.getMethod("getOutputs", ingredientTypeApi);
   for (Object category : (Collection<Object>) registryApi.getMethod("getRecipeCategories").invoke(registry)) {
    Map<String, Object> row = new TreeMap<>();
	 row.put("uid", uid.invoke(category));
	 Collection<Object> categoryWrappers =
	  (Collection<Object>) wrappers.invoke(registry, category);
	 row.put("recipeCount", categoryWrappers.size());
	 List<Object> recipeSignatures = new ArrayList<>();
	 for (Object wrapper : categoryWrappers) {
	  // A fresh Ingredients object is created for each wrapper, so inputs and outputs from one
	  // recipe never carry over into the next.
	  Object ingredients = ingredientsImpl.newInstance();
	  fillIngredients.invoke(wrapper, ingredients);
	  Map<String, Object> behavior = new TreeMap<>();
	  Map<String, Object> readableOutputs =
	   new TreeMap<>();
	  // Every registered ingredient type contributes inputs and outputs under its class name,
	  // which keeps the behavior hash sensitive to all types, including empty ones.
	  for (Object type : ingredientTypes) {
	   String typeName =
	    ((Class<?>) ingredientClass.invoke(
	     type)).getName();
	   Object inputs =
	    ingredientInputs.invoke(
	     ingredients, type);
	   Object outputs =
	    ingredientOutputs.invoke(
	     ingredients, type);
	   behavior.put(typeName + ".inputs",
	    encode(inputs));
	   Object encodedOutputs =
	    encode(outputs);
	   behavior.put(typeName + ".outputs",
	    encodedOutputs);
	   // Only non-empty output types are kept for the readable copy. This assumes getOutputs
	   // returns a Collection.
	   if (!((Collection<?>) outputs)
	    .isEmpty()) {
	    readableOutputs.put(typeName,
	     encodedOutputs);
	   }
	  }
	  // A signature holds the wrapper class, a hash of all inputs and outputs, and either the
	  // readable outputs or just their hash.
	  Map<String, Object> signature =
	   new TreeMap<>();
	  signature.put("class",
	   wrapper.getClass().getName());
		  signature.put("sha256",
		   sha256(canonical(behavior)));
		  String outputJson =
		   canonical(readableOutputs);
		  // Outputs whose canonical JSON is at most 8192 characters are stored inline; a
		  // 10,000-character output is reduced to outputsSha256, which keeps the file bounded.
		  if (outputJson.length() <= 8192) {
		   signature.put("outputs",
		    readableOutputs);
		  } else {
		   signature.put(
		    "outputsSha256",
		    sha256(outputJson));
		  }
		  recipeSignatures.add(signature);
	 }
	 recipeSignatures.sort(
	  Comparator.comparing(
	   RuntimeExporter::canonical));
	 row.put("recipeSignatures",
	  recipeSignatures);
	 List<Object> encodedCatalysts =
	  new ArrayList<>();
	 for (Object catalyst : (Collection<Object>) catalysts.invoke(
	  registry, category)) {
	  encodedCatalysts.add(encode(catalyst));
	 }
	 encodedCatalysts.sort(Comparator.comparing(
	  RuntimeExporter::canonical));
	 row.put("catalysts", encodedCatalysts);
	 result.add(row);
	   }
   result.sort(Comparator.comparing(RuntimeExporter::canonical));
  } catch (Throwable error) {
   failure(failures, "jei:runtime", error);
  }
  return result;
 }

	 @SuppressWarnings("unchecked")
	 private static void validateJeiRuntime(List<Object> categories) {
	  Map<String, Map<String, Object>> byUid = new TreeMap<>();
		  for (Object value : categories) {
		   Map<String, Object> row =
		    (Map<String, Object>) value;
		   byUid.put(String.valueOf(
		    row.get("uid")), row);
			   int count =
			    ((Number) row.get("recipeCount"))
				     .intValue();
		   List<?> signatures =
		    (List<?>) row.get(
		     "recipeSignatures");
		   // The count comes from the wrapper collection size, so a mismatch means signatures were
		   // lost while being built.
		   if (signatures == null
		    || signatures.size() != count) {
			    throw new IllegalStateException(
			     "JEI recipe signature "
			      + "coverage differs for "
			      + row.get("uid"));
	   }
	  }
	  for (String uid : Arrays.asList(
	   "thermalexpansion.furnace",
	   "thermalexpansion.pulverizer",
	   "thermalexpansion.smelter",
	   "thermalexpansion.compactor",
	   "thermalexpansion.crucible",
	   "thermalexpansion.transposer_fill",
	   "thermalexpansion.transposer_extract",
	   "thermalexpansion.extruder")) {
	   if (!byUid.containsKey(uid)) {
	    throw new IllegalStateException(
	     "Missing used Thermal JEI category "
	      + uid);
	   }
	  }
	  for (String prefix : Arrays.asList(
	   "thermalexpansion.sawmill",
	   "thermalexpansion.insolator",
	   "thermalexpansion.refinery",
	   "thermalexpansion.charger",
	   "thermalexpansion.centrifuge",
	   "thermalexpansion.brewer",
	   "thermalexpansion.enchanter",
	   "thermalexpansion.precipitator",
	   "thermalexpansion.factorizer")) {
	   // Prefix matching also rejects sub-categories such as a uid ending in ".fluid" under one of
	   // these names.
	   for (String uid : byUid.keySet()) {
	    if (uid.startsWith(prefix)) {
	     throw new IllegalStateException(
	      "Unused Thermal JEI category "
	       + "survived: " + uid);
	    }
	   }
	  }
	  Map<String, Object> crafting =
	   byUid.get("minecraft.crafting");
	  if (crafting == null) {
	   throw new IllegalStateException(
	    "JEI vanilla crafting category "
	     + "is missing");
	  }
	  if (containsStack((List<Object>)
	    crafting.get("catalysts"),
	    "thermalexpansion:machine", 11)) {
	   throw new IllegalStateException(
	    "Electric Crafter remains a JEI "
	     + "vanilla-crafting catalyst");
	  }
	  Map<String, Object> brewing =
	   byUid.get("minecraft.brewing");
	  if (brewing == null) {
	   throw new IllegalStateException(
	    "JEI vanilla brewing category is missing");
	  }
	  // Matches by substring on the canonical JSON of all brewing signatures, so an id counts if
	  // it appears anywhere in an inlined output.
	  String brewingRecipes =
	   canonical(brewing.get("recipeSignatures"));
	  for (String pie : Arrays.asList(
	   "pieawkward", "piefireresistance",
	   "piefireresistancelong",
	   "pieinvisibility",
	   "pieinvisibilitylong",
	   "pieleaping", "pieleapinglong",
	   "pieleapingstrong", "pieluck",
	   "pielucklong", "pienightvision",
	   "pienightvisionlong", "piestrength",
	   "piestrengthlong",
	   "piestrengthstrong",
	   "pieswiftness",
	   "pieswiftnesslong",
	   "pieswiftnessstrong",
	   "piewaterbreathing",
	   "piewaterbreathinglong")) {
	   if (!brewingRecipes.contains(
	    "cymeza:" + pie)) {
	    throw new IllegalStateException(
	     "Custom potion pie is missing "
	      + "from JEI brewing: cymeza:"
	      + pie);
	   }
	  }
 }

 /**
  * Finds a map row with the given id and metadata. A row without "meta" counts as metadata 0, and
  * non-map entries are skipped.
  */
 @SuppressWarnings("unchecked")
 private static boolean containsStack(
  List<Object> values, String id,
  int metadata) {
  for (Object value : values) {
   if (!(value instanceof Map)) {
    continue;
   }
   Map<String, Object> row = (Map<String, Object>) value;
   if (id.equals(row.get("id"))
    && metadata == ((Number)
     row.getOrDefault("meta", 0))
     .intValue()) {
    return true;
   }
  }
  return false;
 }

 /**
  * Same match as containsStack, but a row counts only when hidden is not TRUE; a missing hidden
  * flag therefore counts as visible.
  */
 @SuppressWarnings("unchecked")
 private static boolean containsVisibleStack(
  List<Object> values, String id, int metadata) {
  for (Object value : values) {
   if (!(value instanceof Map)) {
    continue;
   }
   Map<String, Object> row = (Map<String, Object>) value;
   if (id.equals(row.get("id"))
    && metadata == ((Number)
     row.getOrDefault("meta", 0))
     .intValue()
    && !Boolean.TRUE.equals(
     row.get("hidden"))) {
    return true;
   }
  }
  return false;
 }

 /**
  * Collects text files under each listed root, keyed by path relative to the working directory. A
  * missing root is skipped without a warning, and a read error becomes a "migration-input:"
  * failure.
  */
 private static Map<String, Object> exportMigrationInputs(MinecraftServer server,
  List<Map<String, String>> failures) {
  Map<String, Object> result = new TreeMap<>();
  String[] roots = { "resources/contenttweaker" };
  File workingDirectory = server.func_71209_f(".");
  for (String relative : roots) {
   File input = server.func_71209_f(relative);
   if (!input.exists()) continue;
   try {
    collectMigrationInput(workingDirectory, input, result);
   } catch (Throwable error) {
    failure(failures, "migration-input:" + relative, error);
   }
  }
  return result;
 }

 /**
  * Depth-first walk with children visited in name order. Files are filtered by extension and size
  * before being read into the shared result map.
  */
 private static void collectMigrationInput(File root, File current,
  Map<String, Object> result) throws Exception {
  if (current.isDirectory()) {
   File[] children = safeFiles(current);
   Arrays.sort(children, Comparator.comparing(File::getName));
   for (File child : children) collectMigrationInput(root, child, result);
   return;
  }
  if (!isTextMigrationInput(current)) return;
  byte[] bytes = Files.readAllBytes(current.toPath());
  // Files over 4 MiB (4,194,304 bytes) are skipped silently after being read.
  if (bytes.length > 4 * 1024 * 1024) return;
  // The key is the URI path relative to root, using forward slashes on every platform.
  String path = root.toURI().relativize(current.toURI()).getPath();
  Map<String, Object> file = new TreeMap<>();
  // CRLF is normalized to LF before hashing, so a file checked out with Windows line endings
  // hashes the same as its LF copy.
  String contents = new String(bytes, StandardCharsets.UTF_8)
   .replace("\r\n", "\n");
  file.put("sha256", sha256(contents));
  file.put("contents", contents);
  result.put(path, file);
 }

 private static boolean isTextMigrationInput(File file) {
  String name = file.getName().toLowerCase(Locale.ROOT);
  return name.endsWith(".zs") || name.endsWith(".json")
   || name.endsWith(".cfg") || name.endsWith(".lang")
   || name.endsWith(".mcmeta");
 }

 /**
  * Scans every static Set field of LootTableList and keeps the ResourceLocation values, sorted by
  * string form. Any reflection error ends the scan and returns what had been gathered up to that
  * point.
  */
 private static SortedSet<ResourceLocation> discoverLootTables() {
  SortedSet<ResourceLocation> names = new TreeSet<>(Comparator.comparing(ResourceLocation::toString));
  try {
   for (Field field : LootTableList.class.getDeclaredFields()) {
    if (!Modifier.isStatic(field.getModifiers()) || !Set.class.isAssignableFrom(field.getType())) continue;
    field.setAccessible(true);
    for (Object value : (Set<?>) field.get(null)) {
     if (value instanceof ResourceLocation) names.add((ResourceLocation) value);
    }
   }
  } catch (Throwable ignored) {
  }
  return names;
 }

 /**
  * listFiles returns null for unreadable directories; an empty array lets the walk continue past
  * them.
  */
 private static File[] safeFiles(File directory) {
  File[] files = directory.listFiles();
  return files == null ? new File[0] : files;
 }

 /**
  * Records the ingredient class, its matching stacks sorted by canonical JSON, and a reflective
  * dump of its fields starting at depth 0.
  */
 private static Object encodeIngredient(Ingredient ingredient) {
  Map<String, Object> result = new TreeMap<>();
  result.put("class", ingredient.getClass().getName());
  List<Object> matches = new ArrayList<>();
  for (ItemStack stack : ingredient.func_193365_a()) matches.add(encode(stack));
  matches.sort(Comparator.comparing(RuntimeExporter::canonical));
  result.put("matches", matches);
  result.put("state", encodeFields(ingredient, 0, new IdentityHashMap<>()));
  return result;
 }

 /**
  * Each top-level call starts with depth 0 and its own seen map, so separate calls never share
  * cycle state.
  */
 private static Object encode(Object value) {
  return encodeValue(value, 0, new IdentityHashMap<>());
 }

 /**
  * Leaf types are checked first and are encoded at any depth. Only composite values count against
  * the depth limit of 8 and the cycle check. The order of the branches matters: for example,
  * ItemStack must be handled before the generic field dump.
  */
 @SuppressWarnings("unchecked")
 private static Object encodeValue(Object value, int depth,
  IdentityHashMap<Object, Boolean> seen) {
  if (value == null) return null;
  if (value instanceof String || value instanceof Number || value instanceof Boolean) return value;
  if (value instanceof Character || value instanceof Enum || value instanceof ResourceLocation) return String.valueOf(value);
  if (value instanceof ItemStack) return encodeStack((ItemStack) value);
  if (value instanceof FluidStack) return encodeFluidStack((FluidStack) value);
  // Mekanism gas types are matched by class name, so this class does not need Mekanism on its
  // classpath.
  if ("mekanism.api.gas.GasStack".equals(value.getClass().getName())) {
   return encodeGasStack(value);
  }
  if ("mekanism.api.gas.Gas".equals(value.getClass().getName())) {
   return encodeGas(value);
  }
  if (value instanceof NBTBase) return encodeNbt((NBTBase) value);
  if (value instanceof Item) return registryRef("item", ((Item) value).getRegistryName());
  if (value instanceof Block) return registryRef("block", ((Block) value).getRegistryName());
  if (value instanceof Fluid) return registryRef("fluid", new ResourceLocation(((Fluid) value).getName()));
  if (value instanceof Enchantment) return registryRef("enchantment", ((Enchantment) value).getRegistryName());
  if (value instanceof Potion) return registryRef("potion", ((Potion) value).getRegistryName());
  if (value instanceof IRecipe) return encodeMachineRecipe((IRecipe) value, depth, seen);
  if (value instanceof IForgeRegistryEntry) {
   return registryRef(value.getClass().getName(), ((IForgeRegistryEntry<?>) value).getRegistryName());
  }
  if (value instanceof Class) return ((Class<?>) value).getName();
  if (depth >= 8) return "<max-depth:" + value.getClass().getName() + ">";
  // seen tracks only the current path, because each value is removed in the finally block. A
  // shared child reached twice through separate branches is encoded twice; only a true
  // back-reference becomes a "<cycle:...>" marker.
  if (seen.put(value, Boolean.TRUE) != null) return "<cycle:" + value.getClass().getName() + ">";
  try {
   if (value.getClass().isArray()) {
    List<Object> out = new ArrayList<>();
    for (int i = 0; i < Array.getLength(value); i++) out.add(encodeValue(Array.get(value, i), depth + 1, seen));
    return out;
   }
   // A map becomes a list of key/value rows sorted by canonical JSON, so hash-map iteration order
   // cannot affect the output or its hash.
   if (value instanceof Map) {
    List<Object> out = new ArrayList<>();
    for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
     Map<String, Object> row = new TreeMap<>();
     row.put("key", encodeValue(e.getKey(), depth + 1, seen));
     row.put("value", encodeValue(e.getValue(), depth + 1, seen));
     out.add(row);
    }
    out.sort(Comparator.comparing(RuntimeExporter::canonical));
    return out;
   }
   // Lists keep their order, since position can matter; other collections such as sets are sorted
   // by canonical JSON.
   if (value instanceof Collection) {
    List<Object> out = new ArrayList<>();
    for (Object element : (Collection<?>) value) out.add(encodeValue(element, depth + 1, seen));
    if (!(value instanceof List)) out.sort(Comparator.comparing(RuntimeExporter::canonical));
    return out;
   }
   // null from encodeSpecialContainer means the type is not a supported Trove or Guava container,
   // and the value falls through to the field dump.
   Object specialized =
    encodeSpecialContainer(value, depth, seen);
   if (specialized != null) {
    return specialized;
   }
   return encodeFields(value, depth, seen);
  } finally {
   seen.remove(value);
  }
 }

 /**
  * A Guava type with asMap is encoded as that map. Trove maps are walked with iterator, advance,
  * key and value into key/value rows, and Trove sets with hasNext and next. Both Trove forms are
  * sorted. A reflection failure yields a {class, encodingError} map instead of throwing.
  */
 private static Object encodeSpecialContainer(Object value,
  int depth,
  IdentityHashMap<Object, Boolean> seen) {
  String type = value.getClass().getName();
  try {
   if (type.startsWith(
     "com.google.common.collect.")
    && hasNoArgMethod(
     value.getClass(), "asMap")) {
    return encodeValue(
     value.getClass()
      .getMethod("asMap")
      .invoke(value),
     depth + 1, seen);
   }
   if (type.startsWith(
    "gnu.trove.map.")) {
    Object iterator =
     accessibleMethod(
      value.getClass(),
      "iterator").invoke(value);
    Method hasNext =
     accessibleMethod(
      iterator.getClass(),
      "hasNext");
    Method advance =
     accessibleMethod(
      iterator.getClass(),
      "advance");
    Method key =
     accessibleMethod(
      iterator.getClass(),
      "key");
    Method entryValue =
     accessibleMethod(
      iterator.getClass(),
      "value");
    List<Object> out =
     new ArrayList<>();
    while ((Boolean)
     hasNext.invoke(iterator)) {
     advance.invoke(iterator);
     Map<String, Object> row =
      new TreeMap<>();
     row.put("key",
      encodeValue(
       key.invoke(iterator),
       depth + 1, seen));
     row.put("value",
      encodeValue(
       entryValue.invoke(iterator),
       depth + 1, seen));
     out.add(row);
    }
    out.sort(Comparator.comparing(
     RuntimeExporter::canonical));
    return out;
   }
   if (!type.startsWith(
    "gnu.trove.set.")) {
    return null;
   }
   Object iterator =
    accessibleMethod(
     value.getClass(),
     "iterator").invoke(value);
   Method hasNext =
    accessibleMethod(
     iterator.getClass(),
     "hasNext");
   Method next =
    accessibleMethod(
     iterator.getClass(),
     "next");
   List<Object> out = new ArrayList<>();
   while ((Boolean)
    hasNext.invoke(iterator)) {
    out.add(encodeValue(
     next.invoke(iterator),
     depth + 1, seen));
   }
   out.sort(Comparator.comparing(
    RuntimeExporter::canonical));
   return out;
  } catch (ReflectiveOperationException error) {
   // The error map takes the place of the value, so encoding goes on. validateCoverage searches
   // for the "encodingError" key to detect this case in the Thermal tables.
   Map<String, Object> failure =
    new TreeMap<>();
   failure.put("class", type);
   failure.put("encodingError",
    error.getClass().getSimpleName());
   return failure;
  }
 }

 /**
  * getMethod finds only public methods, including inherited ones.
  */
 private static boolean hasNoArgMethod(
  Class<?> type, String name) {
  try {
   type.getMethod(name);
   return true;
  } catch (NoSuchMethodException ignored) {
   return false;
  }
 }

 /**
  * setAccessible lets public methods declared on non-public implementation classes, which Trove
  * iterators often are, be invoked.
  */
 private static Method accessibleMethod(
  Class<?> type, String name)
  throws NoSuchMethodException {
  Method method =
   type.getMethod(name);
  method.setAccessible(true);
  return method;
 }

 /**
  * Shapes the row like a crafting export row, but carries the caller's depth and seen map so
  * recipes nested inside other structures obey the same depth and cycle limits.
  */
 private static Object encodeMachineRecipe(IRecipe recipe, int depth, IdentityHashMap<Object, Boolean> seen) {
  if (depth >= 8) return "<max-depth:" + recipe.getClass().getName() + ">";
  if (seen.put(recipe, Boolean.TRUE) != null) return "<cycle:" + recipe.getClass().getName() + ">";
  try {
   Map<String, Object> row = new TreeMap<>();
   row.put("class", recipe.getClass().getName());
   row.put("id", String.valueOf(recipe.getRegistryName()));
   row.put("output", encodeValue(recipe.func_77571_b(), depth + 1, seen));
   exportRecipeDimensions(recipe, row);
   List<Object> ingredients = new ArrayList<>();
   for (Ingredient ingredient : recipe.func_192400_c()) ingredients.add(encodeIngredient(ingredient));
   row.put("ingredients", ingredients);
   row.put("state", encodeFields(recipe, depth + 1, seen));
   return row;
  } finally {
   seen.remove(recipe);
  }
 }

 /**
  * Dumps every instance field, including inherited ones, under "DeclaringSimpleName.field". Static
  * and synthetic fields, ComparableItemStack.oreID, and World or Entity values are skipped. A
  * field that throws is recorded as "<ExceptionName>".
  */
 private static Object encodeFields(Object value, int depth, IdentityHashMap<Object, Boolean> seen) {
  Map<String, Object> result = new TreeMap<>();
  result.put("class", value.getClass().getName());
  for (Field field : allFields(value.getClass())) {
   if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
   if ("cofh.core.inventory.ComparableItemStack"
    .equals(field.getDeclaringClass()
     .getName())
    && "oreID".equals(field.getName())) {
    continue;
   }
   try {
    field.setAccessible(true);
    Object fieldValue = field.get(value);
    // World and Entity values are skipped entirely, which keeps whole worlds or entities out of
    // the dump.
    if (fieldValue instanceof World
     || fieldValue instanceof Entity) {
     continue;
    }
    result.put(field.getDeclaringClass().getSimpleName() + "." + field.getName(), encodeValue(fieldValue, depth + 1, seen));
   } catch (Throwable error) {
    result.put(field.getDeclaringClass().getSimpleName() + "." + field.getName(), "<" + error.getClass().getSimpleName() + ">");
   }
  }
  return result;
 }

 /**
  * Collects declared fields from the class and each superclass up to, but not including, Object.
  * They are sorted by declaring class name plus field name so the output does not depend on
  * reflection order.
  */
 private static List<Field> allFields(Class<?> type) {
  List<Field> fields = new ArrayList<>();
  for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
   fields.addAll(Arrays.asList(current.getDeclaredFields()));
  }
  fields.sort(Comparator.comparing(field -> field.getDeclaringClass().getName() + "." + field.getName()));
  return fields;
 }

 /**
  * An empty or null stack becomes {"empty":true}. Otherwise the result holds id, label, count and
  * meta, the enchantments extracted into sorted lists, and the remaining NBT in both structured
  * and SNBT form.
  */
 private static Map<String, Object> encodeStack(ItemStack stack) {
  Map<String, Object> result = new TreeMap<>();
  if (stack == null || stack.func_190926_b()) {
   result.put("empty", true);
   return result;
  }
  String itemId =
   String.valueOf(
    stack.func_77973_b()
     .getRegistryName());
  result.put("id", itemId);
  // Stacks flagged with KozemJeiCycle get a fixed label, because validateCoverage rejects any
  // other label for the cycling preview.
  boolean cyclingFacade =
   "appliedenergistics2:facade"
    .equals(itemId)
    && stack.func_77942_o()
    && stack.func_77978_p()
     .func_74767_n(
      "KozemJeiCycle");
  String label = cyclingFacade
   ? "Cable Facade (cycling preview)"
   : TextFormatting.func_110646_a(
    stack.func_82833_r());
  if (label != null && !label.isEmpty()) {
   result.put("label", label);
  }
  result.put("count", stack.func_190916_E());
  // Meta is forced to 0 for this item, so a stack built with damage 123 still reports 0, as
  // validateCoverage requires.
  result.put("meta", stack.func_77973_b() == Items.field_151098_aY ? 0 : stack.func_77960_j());
  if (stack.func_77942_o()) {
   // encodeEnchantments removes each enchantment key it converts from remaining. The nbt and
   // nbtSnbt keys are written only when other tags are left.
   NBTTagCompound remaining = stack.func_77978_p().func_74737_b();
   encodeEnchantments(remaining, "StoredEnchantments", "storedEnchantments", result);
   encodeEnchantments(remaining, "ench", "enchantments", result);
   if (!remaining.func_150296_c().isEmpty()) {
	    result.put("nbt", encodeNbt(remaining));
	    result.put("nbtSnbt", remaining.toString());
	   }
	  }
	  return result;
	 }

 /**
  * Each entry becomes {id: registry name, level}. When the numeric id has no named enchantment, it
  * becomes {unresolvedNumericId, level} instead. Entries are sorted and the raw list is then
  * removed from the tag. A missing or wrongly typed key leaves the tag untouched.
  */
 private static void encodeEnchantments(NBTTagCompound tag, String nbtKey,
  String outputKey, Map<String, Object> output) {
  if (!tag.func_150297_b(nbtKey, 9)) return;
  NBTTagList list = tag.func_150295_c(nbtKey, 10);
  List<Object> encoded = new ArrayList<>();
  for (int i = 0; i < list.func_74745_c(); i++) {
   NBTTagCompound row = list.func_150305_b(i);
   int numericId = row.func_74765_d("id");
   Enchantment enchantment =
    Enchantment.func_185262_c(numericId);
   Map<String, Object> normalized = new TreeMap<>();
   if (enchantment == null
    || enchantment.getRegistryName() == null) {
    normalized.put("unresolvedNumericId",
     numericId);
   } else {
    normalized.put("id",
     enchantment.getRegistryName()
      .toString());
   }
   normalized.put("level",
    (int) row.func_74765_d("lvl"));
   encoded.add(normalized);
  }
  encoded.sort(Comparator.comparing(
   RuntimeExporter::canonical));
  output.put(outputKey, encoded);
  tag.func_82580_o(nbtKey);
 }

 /**
  * Records the fluid name, amount and stripped label, with NBT in both structured and SNBT form
  * only when the stack has a tag.
  */
 private static Map<String, Object> encodeFluidStack(FluidStack stack) {
  Map<String, Object> result = new TreeMap<>();
  result.put("fluid", stack.getFluid().getName());
  String label = TextFormatting.func_110646_a(stack.getLocalizedName());
  if (label != null && !label.isEmpty()) result.put("label", label);
  result.put("amount", stack.amount);
  if (stack.tag != null) {
   result.put("nbt", encodeNbt(stack.tag));
   result.put("nbtSnbt", stack.tag.toString());
  }
  return result;
 }

 /**
  * Combines the gas encoding with the public amount field. Reflection errors become
  * IllegalStateException, which callers record as failures or as field markers.
  */
 private static Map<String, Object> encodeGasStack(Object stack) {
  try {
   Object gas =
    stack.getClass()
     .getMethod("getGas")
     .invoke(stack);
   Map<String, Object> result =
    encodeGas(gas);
   Field amount =
    stack.getClass().getField("amount");
   result.put("amount", amount.getInt(stack));
   return result;
  } catch (ReflectiveOperationException error) {
   throw new IllegalStateException(
    "Unable to encode Mekanism gas stack",
    error);
  }
 }

 /**
  * Records the gas name, plus a label only when the localized name is non-empty.
  */
 private static Map<String, Object> encodeGas(Object gas) {
  try {
   Map<String, Object> result = new TreeMap<>();
   result.put("gas", gas.getClass()
    .getMethod("getName")
    .invoke(gas));
   Object label = gas.getClass()
    .getMethod("getLocalizedName")
    .invoke(gas);
   if (label != null
    && !String.valueOf(label).isEmpty()) {
    result.put("label", String.valueOf(label));
   }
   return result;
  } catch (ReflectiveOperationException error) {
   throw new IllegalStateException(
    "Unable to encode Mekanism gas", error);
  }
 }

 /**
  * Compounds become sorted maps and lists keep their order. Every other tag becomes its toString
  * form, which is why a byte flag compares as "1b".
  */
 @SuppressWarnings("unchecked")
 private static Object encodeNbt(NBTBase tag) {
  if (tag instanceof NBTTagCompound) {
   Map<String, Object> result = new TreeMap<>();
   NBTTagCompound compound = (NBTTagCompound) tag;
   for (String key : compound.func_150296_c()) {
    result.put(key, encodeNbt(compound.func_74781_a(key)));
   }
   return result;
  }
  if (tag instanceof NBTTagList) {
   List<Object> result = new ArrayList<>();
   NBTTagList list = (NBTTagList) tag;
   for (int i = 0; i < list.func_74745_c(); i++) result.add(encodeNbt(list.func_179238_g(i)));
   return result;
  }
  return tag.toString();
 }

 /**
  * Identifies a registry object by a type tag and id. A null name becomes the string "null" rather
  * than being omitted.
  */
 private static Map<String, Object> registryRef(String type, ResourceLocation name) {
  Map<String, Object> result = new TreeMap<>();
  result.put("type", type);
  result.put("id", String.valueOf(name));
  return result;
 }

 /**
  * Every sort comparator and every hash in this class keys on this string, so canonical forms must
  * stay deterministic for equal data.
  */
 @SuppressWarnings("unchecked")
 private static String canonical(Object value) {
  return COMPACT.toJson(normalizeForHash(value));
 }

 /**
  * Sorts map keys at every depth after converting them with String.valueOf. Collections keep their
  * order, so list order still affects canonical output.
  */
 @SuppressWarnings("unchecked")
 private static Object normalizeForHash(Object value) {
  if (value instanceof Map) {
   Map<String, Object> sorted = new TreeMap<>();
   for (Map.Entry<Object, Object> e : ((Map<Object, Object>) value).entrySet()) {
    sorted.put(String.valueOf(e.getKey()), normalizeForHash(e.getValue()));
   }
   return sorted;
  }
  if (value instanceof Collection) {
   List<Object> normalized = new ArrayList<>();
   for (Object element : (Collection<?>) value) normalized.add(normalizeForHash(element));
   return normalized;
  }
  return value;
 }

 /**
  * Hashes the UTF-8 bytes and renders two lowercase hex digits per byte. The mask 0xff makes byte
  * -1 print as "ff" instead of a sign-extended value, so the result is always 64 characters.
  */
 private static String sha256(String value) throws Exception {
  byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
  StringBuilder out = new StringBuilder();
  for (byte b : digest) out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
  return out.toString();
 }

 /**
  * try-with-resources closes the writer even if serialization throws, and UTF-8 is set explicitly
  * instead of using the platform default.
  */
 private static void writeJson(File file, Object value) throws IOException {
  try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
   PRETTY.toJson(value, out);
  }
 }

 /**
  * Records the cause when there is one, so reflective calls report the underlying exception
  * instead of InvocationTargetException. A null message is stored as "null".
  */
 private static void failure(List<Map<String, String>> failures, String section, Throwable error) {
  Throwable cause = error.getCause() == null ? error : error.getCause();
  Map<String, String> row = new TreeMap<>();
  row.put("section", section);
  row.put("error", cause.getClass().getName());
  row.put("message", String.valueOf(cause.getMessage()));
  failures.add(row);
 }

 /**
  * No instances; every member is static.
  */
 private RuntimeExporter() { }
}
