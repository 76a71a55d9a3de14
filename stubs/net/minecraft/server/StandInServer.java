/*
 * Calls the entry point classes that fabric.mod.json lists. Loads worldgen biomes and placed
 * features from the data folder beside a bare minecraft:plains. Collects the overworld regions'
 * climate entries and appends the recorded biome modifications to each picked biome. Generation
 * then places biome features chunk by chunk.
 */
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IntSummaryStatistics;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;
import terrablender.api.TerraBlenderApi;

/**
 * Stand-in for the host, Minecraft's server with Fabric Loader, Fabric API and TerraBlender; no
 * game. It loads the mod through its fabric.mod.json, its data pack beside the world's own
 * minecraft:plains, applies the biome modifications and generates chunks through the features.
 * Arguments: SEED CHUNK_X CHUNK_Z SIZE, an area of SIZE x SIZE chunks.
 */
public final class StandInServer {

    public static final ResourceKey<Biome> PLAINS =
            ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("minecraft", "plains"));

    /** Each entry point called, as kind and class, in call order. */
    public final List<String> entryPoints = new ArrayList<>();

    public final Registry<Biome> biomes = new Registry<>();

    public final Registry<PlacedFeature> placedFeatures = new Registry<>();

    /** The climate of each biome of the overworld regions, in region order. */
    public final List<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> overworldEntries = new ArrayList<>();

    private final Path root;

    public StandInServer() throws Exception {
        root = Path.of(StandInServer.class.getResource("/fabric.mod.json").toURI()).getParent();
        loadMod();
        loadDataPack();

        for (Region region : Regions.get(RegionType.OVERWORLD)) {
            region.addBiomes(biomes, overworldEntries::add);
        }

        applyBiomeModifications();
    }

    /**
     * Creates each entry point class that fabric.mod.json names: the main ones first, then the
     * terrablender ones, then the client ones.
     */
    private void loadMod() throws Exception {
        JsonObject entrypoints = read(root.resolve("fabric.mod.json")).getAsJsonObject("entrypoints");

        // Client entry points run here too, after main and terrablender; a dedicated server under
        // Fabric Loader calls no client entry point.
        for (String kind : List.of("main", "terrablender", "client")) {
            for (JsonElement className : entrypoints.getAsJsonArray(kind)) {
                Object entryPoint = Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
                System.out.println("entry point " + kind + ": " + className.getAsString());

                switch (kind) {
                    case "main" -> ((ModInitializer) entryPoint).onInitialize();
                    case "terrablender" -> ((TerraBlenderApi) entryPoint).onTerraBlenderInitialized();
                    default -> ((ClientModInitializer) entryPoint).onInitializeClient();
                }

                entryPoints.add(kind + " " + className.getAsString());
            }
        }
    }

    /**
     * Reads data/NAMESPACE/worldgen/biome and placed_feature; each placed feature is resolved
     * through its configured feature to the feature type in BuiltInRegistries.FEATURE.
     */
    private void loadDataPack() throws IOException {
        Registry.register(biomes, PLAINS.location(), new Biome());
        Path data = root.resolve("data");
        List<Path> files;

        try (Stream<Path> walk = Files.walk(data)) {
            files = walk.filter(file -> file.toString().endsWith(".json")).sorted().toList();
        }

        for (Path file : files) {
            Path relative = data.relativize(file);

            // Only files directly under a worldgen kind folder are loaded. A nested path such as
            // worldgen/biome/sub/x.json is skipped, while Minecraft reads it as the id sub/x.
            if (relative.getNameCount() != 4 || !relative.getName(1).toString().equals("worldgen")) {
                continue;
            }

            String name = relative.getName(3).toString();
            Identifier id = Identifier.fromNamespaceAndPath(
                    relative.getName(0).toString(), name.substring(0, name.length() - ".json".length()));

            switch (relative.getName(2).toString()) {
                case "biome" -> {
                    Biome biome = new Biome();

                    for (JsonElement step : read(file).getAsJsonArray("features")) {
                        List<ResourceKey<PlacedFeature>> placed = new ArrayList<>();

                        for (JsonElement key : step.getAsJsonArray()) {
                            placed.add(ResourceKey.create(Registries.PLACED_FEATURE, Identifier.parse(key.getAsString())));
                        }

                        biome.features.add(placed);
                    }

                    Registry.register(biomes, id, biome);
                }

                case "placed_feature" -> {
                    // Only the feature field is read. The placed feature's placement modifiers are
                    // ignored, whereas Minecraft applies them to decide where and whether the
                    // feature places.
                    Identifier configured = Identifier.parse(read(file).get("feature").getAsString());
                    Path configuredFile = data.resolve(configured.namespace())
                            .resolve("worldgen/configured_feature/" + configured.path() + ".json");
                    // Only the configured feature's type is used and its config is never decoded,
                    // unlike Minecraft, which reads the config with the feature's codec.
                    Identifier type = Identifier.parse(read(configuredFile).get("type").getAsString());
                    Registry.register(placedFeatures, id, new PlacedFeature(BuiltInRegistries.FEATURE.getValue(type)));
                }

                default -> {
                }
            }
        }
    }

    /**
     * Adds each BiomeModifications feature to every biome its selector picks. The overworld can
     * generate plains and every biome an overworld region names.
     */
    private void applyBiomeModifications() {
        Set<ResourceKey<Biome>> overworld = new LinkedHashSet<>();
        overworld.add(PLAINS);
        overworldEntries.forEach(entry -> overworld.add(entry.second()));

        for (BiomeModifications.Addition addition : BiomeModifications.additions()) {
            for (Identifier id : biomes.keySet()) {
                ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, id);

                if (addition.selector().test(new BiomeSelectionContext(key, overworld.contains(key)))) {
                    List<List<ResourceKey<PlacedFeature>>> steps = biomes.getValue(id).features;

                    while (steps.size() <= addition.step().ordinal()) {
                        steps.add(new ArrayList<>());
                    }

                    steps.get(addition.step().ordinal()).add(addition.placedFeature());
                }
            }
        }
    }

    public Holder<Biome> holder(ResourceKey<Biome> key) {
        return new Holder<>(key, biomes.getValue(key.location()));
    }

    public static List<ResourceKey<PlacedFeature>> rawGeneration(Holder<Biome> biome) {
        List<List<ResourceKey<PlacedFeature>>> steps = biome.value().features;
        int step = GenerationStep.Decoration.RAW_GENERATION.ordinal();
        return steps.size() > step ? steps.get(step) : List.of();
    }

    /**
     * The biome of column (x, z): the first overworld entry whose spans hold the five climate
     * values there at depth 0, else plains.
     */
    public Holder<Biome> climateBiome(long seed, int x, int z) {
        float[] climate = new float[5];

        for (int i = 0; i < climate.length; i++) {
            climate[i] = (float) Math.max(-1.0D, Math.min(1.0D,
                    2.0D * WorldGenLevel.noise(seed + 1 + i, x / 40.0D, z / 40.0D)));
        }

        for (Pair<Climate.ParameterPoint, ResourceKey<Biome>> entry : overworldEntries) {
            Climate.ParameterPoint point = entry.first();

            // The first entry whose ranges contain the values wins, and plains is the fallback.
            // Minecraft's multi-noise source instead picks the nearest parameter point and needs
            // no fallback.
            if (holds(point.temperature(), climate[0]) && holds(point.humidity(), climate[1])
                    && holds(point.continentalness(), climate[2]) && holds(point.erosion(), climate[3])
                    && holds(point.depth(), 0.0F) && holds(point.weirdness(), climate[4])) {
                return holder(entry.second());
            }
        }

        return holder(PLAINS);
    }

    private static boolean holds(Climate.Parameter parameter, float value) {
        return parameter.min() <= value && value <= parameter.max();
    }

    public WorldGenLevel createLevel(long seed, int chunkX, int chunkZ, int size) {
        return new WorldGenLevel(seed, chunkX, chunkZ, size, size, (x, z) -> climateBiome(seed, x, z));
    }

    public void generate(WorldGenLevel level) {
        for (int chunkX = level.minX >> 4; chunkX < (level.minX + level.sizeX) >> 4; chunkX++) {
            for (int chunkZ = level.minZ >> 4; chunkZ < (level.minZ + level.sizeZ) >> 4; chunkZ++) {
                generateChunk(level, chunkX, chunkZ);
            }
        }
    }

    /**
     * Places the RAW_GENERATION features of the biomes found in the chunk, in list order and each
     * once, with the chunk's lowest corner as origin.
     */
    public void generateChunk(WorldGenLevel level, int chunkX, int chunkZ) {
        // Only the RAW_GENERATION step is placed; Minecraft places every decoration step in order.
        Set<ResourceKey<PlacedFeature>> features = new LinkedHashSet<>();

        for (int x = chunkX * 16; x < chunkX * 16 + 16; x++) {
            for (int z = chunkZ * 16; z < chunkZ * 16 + 16; z++) {
                features.addAll(rawGeneration(level.getBiome(new BlockPos(x, 0, z))));
            }
        }

        // One random per chunk serves all its features in turn, whereas Minecraft reseeds for each
        // feature from the decoration seed, the feature index and the step.
        RandomSource random = new RandomSource(level.getSeed() ^ chunkX * 341873128712L ^ chunkZ * 132897987541L);
        BlockPos origin = new BlockPos(chunkX * 16, level.getMinY(), chunkZ * 16);

        for (ResourceKey<PlacedFeature> key : features) {
            place(placedFeatures.getValue(key.location()).feature(), level, origin, random);
        }
    }

    private static <FC> void place(Feature<FC> feature, WorldGenLevel level, BlockPos origin, RandomSource random) {
        feature.place(new FeaturePlaceContext<>(level, origin, random));
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 104L;
        int chunkX = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int chunkZ = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        int size = args.length > 3 ? Integer.parseInt(args[3]) : 16;

        StandInServer server = new StandInServer();

        for (Identifier id : server.biomes.keySet()) {
            System.out.println("biome " + id + " RAW_GENERATION "
                    + rawGeneration(server.holder(ResourceKey.create(Registries.BIOME, id))).stream()
                            .map(ResourceKey::location).toList());
        }

        // Two copies of the same area: one is kept as it was made.
        WorldGenLevel before = server.createLevel(seed, chunkX, chunkZ, size);
        WorldGenLevel after = server.createLevel(seed, chunkX, chunkZ, size);
        server.generate(after);

        Map<String, Summary> summaries = new TreeMap<>();
        Map<String, Integer> blocks = new TreeMap<>();

        for (int x = after.minX; x < after.minX + after.sizeX; x++) {
            for (int z = after.minZ; z < after.minZ + after.sizeZ; z++) {
                Summary summary = summaries.computeIfAbsent(
                        after.getBiome(new BlockPos(x, 0, z)).key().location().toString(), biome -> new Summary());
                boolean changed = false;

                for (int y = after.getMinY(); y <= after.getMaxY(); y++) {
                    BlockState was = before.getBlockState(new BlockPos(x, y, z));
                    BlockState is = after.getBlockState(new BlockPos(x, y, z));

                    if (!was.equals(is)) {
                        changed = true;
                        blocks.merge(was.block().toString(), -1, Integer::sum);
                        blocks.merge(is.block().toString(), 1, Integer::sum);
                    }
                }

                int topY = after.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
                summary.changed += changed ? 1 : 0;
                summary.before.accept(before.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1);
                summary.after.accept(topY);
                summary.tops.merge(after.getBlockState(new BlockPos(x, topY, z)).block().toString(), 1, Integer::sum);
            }
        }

        summaries.forEach((biome, summary) -> System.out.printf(
                "%s: %d columns, %d changed; top y before %d/%.1f/%d, after %d/%.1f/%d (lowest/mean/highest); tops after %s%n",
                biome, summary.before.getCount(), summary.changed,
                summary.before.getMin(), summary.before.getAverage(), summary.before.getMax(),
                summary.after.getMin(), summary.after.getAverage(), summary.after.getMax(), summary.tops));
        blocks.values().removeIf(count -> count == 0);
        System.out.println("blocks added (+) or removed (-): " + blocks);
    }

    private static final class Summary {

        private int changed;
        private final IntSummaryStatistics before = new IntSummaryStatistics();
        private final IntSummaryStatistics after = new IntSummaryStatistics();
        private final Map<String, Integer> tops = new TreeMap<>();
    }
}
