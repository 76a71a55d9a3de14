/*
 * Boots one StandInServer for the whole class and checks what the mod leaves behind: the feature
 * registry, the recorded biome modification, the TerraBlender overworld region, each biome's
 * RAW_GENERATION list and the blocks its features place. The server, BuiltInRegistries.FEATURE,
 * BiomeModifications and Regions are static or shared and are filled once when the server is
 * built, so the exact counts asserted here hold only if nothing else registers into them. Terrain
 * tests build two levels from the same seed with one fixed biome, generate one of them and compare
 * the two column by column. They read each column's top through the WORLD_SURFACE_WG heightmap.
 */
package lorvotro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.StandInServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

/**
 * Runs the mod as the stand-in server joins it: fabric.mod.json, entry points, data pack and chunk
 * generation.
 */
class EverwildHorizonsTest {

    /**
     * Fixed seed for every level and for the direct place call; the before and after comparisons
     * rely on two levels built from it starting out the same.
     */
    private static final long SEED = 170L;

    /**
     * Paths of the five features the mod registers. Its size is also the expected count of the
     * whole feature registry and of the data pack's placed features, so a new feature must be
     * added here too.
     */
    private static final List<String> FEATURES =
            List.of("global_terrain", "alpine_terrain", "canyon_terrain", "valley_terrain", "highland_terrain");

    /**
     * The four biomes the mod's region adds; each is expected twice among the region's entries,
     * once per depth.
     */
    private static final List<ResourceKey<Biome>> MOD_BIOMES = List.of(EverwildHorizons.ALPINE_RANGES,
            EverwildHorizons.REDSTONE_CANYONS, EverwildHorizons.GREEN_VALLEYS, EverwildHorizons.WINDSWEPT_HIGHLANDS);

    /**
     * Shared by all tests and built once; every test reads the registries and lists it filled.
     */
    private static StandInServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // The constructor runs the entry points, loads the data pack, collects the overworld
        // regions' biomes and applies the biome modifications, so every registration check below
        // sees the finished state.
        server = new StandInServer();
    }

    @Test
    void mainEntryPointRegistersTheFeaturesAndAddsGlobalTerrainToEveryOverworldBiome() {
        // The feature registry starts empty, so an equal count means the mod registered these
        // features and no others.
        assertEquals(FEATURES.size(), BuiltInRegistries.FEATURE.keySet().size());

        for (String path : FEATURES) {
            // A missing id gives null from getValue, which also fails the instanceof check.
            assertTrue(BuiltInRegistries.FEATURE.getValue(EverwildHorizons.id(path)) instanceof LandscapeFeature);
        }

        // Covers every loaded biome, minecraft:plains included, so each data-pack biome must also
        // be one the overworld can generate; the id serves as the failure message.
        for (Identifier id : server.biomes.keySet()) {
            assertTrue(StandInServer.rawGeneration(server.holder(ResourceKey.create(Registries.BIOME, id)))
                    .contains(placed("global_terrain")), id.toString());
        }
    }

    @Test
    void clientEntryPointRunsLastAndRegistersNothing() {
        // Entry points run in a fixed kind order, main then terrablender then client, one class
        // each.
        assertEquals(List.of("main lorvotro.EverwildHorizons", "terrablender lorvotro.EverwildHorizons",
                "client lorvotro.EverwildHorizonsClient"), server.entryPoints);
        // The counts are unchanged after the client entry point ran: five features, one biome
        // modification and one overworld region, so the client side registered nothing.
        assertEquals(FEATURES.size(), BuiltInRegistries.FEATURE.keySet().size());
        assertEquals(1, BiomeModifications.additions().size());
        assertEquals(1, Regions.get(RegionType.OVERWORLD).size());
    }

    @Test
    void terraBlenderEntryPointAddsTheRegionWithEachBiomeAtBothDepths() {
        // The region added by the terrablender entry point is the only overworld region.
        Region region = Regions.get(RegionType.OVERWORLD).get(0);
        assertEquals(EverwildHorizons.id("everwild_overworld"), region.getName());
        // Four biomes at two depths give eight climate entries.
        assertEquals(8, server.overworldEntries.size());

        for (ResourceKey<Biome> biome : MOD_BIOMES) {
            // The depths of each biome's entries, in order, must be exactly 0 then 1; climateBiome
            // tests only depth 0.
            assertEquals(List.of(Climate.Parameter.point(0.0F), Climate.Parameter.point(1.0F)),
                    server.overworldEntries.stream()
                            .filter(entry -> entry.second().equals(biome))
                            .map(entry -> entry.first().depth())
                            .toList());
        }
    }

    @Test
    void dataPackPlacesEachBiomeItsOwnFeature() {
        // Five placed features, one per registered feature.
        assertEquals(FEATURES.size(), server.placedFeatures.keySet().size());
        // The placed feature resolves through its configured feature's type to the very object the
        // mod registered.
        assertSame(EverwildHorizons.CANYON_TERRAIN,
                server.placedFeatures.getValue(EverwildHorizons.id("canyon_terrain")).feature());

        Map<ResourceKey<Biome>, String> features = Map.of(
                EverwildHorizons.ALPINE_RANGES, "alpine_terrain",
                EverwildHorizons.REDSTONE_CANYONS, "canyon_terrain",
                EverwildHorizons.GREEN_VALLEYS, "valley_terrain",
                EverwildHorizons.WINDSWEPT_HIGHLANDS, "highland_terrain");

        // Each mod biome's RAW_GENERATION list holds its own feature from its JSON, followed by
        // global_terrain, which the biome modification appends after the data pack is loaded. A
        // third entry or the reverse order fails.
        features.forEach((biome, feature) -> assertEquals(
                List.of(placed(feature), placed("global_terrain")),
                StandInServer.rawGeneration(server.holder(biome))));
    }

    @Test
    void alpineRisesAndIsSnowCappedFrom155() {
        // The same seed and biome built twice, 4 by 4 chunks or 64 by 64 columns; only the second
        // is generated.
        WorldGenLevel before = level(EverwildHorizons.ALPINE_RANGES, 4, 4);
        WorldGenLevel after = generated(EverwildHorizons.ALPINE_RANGES, 4, 4);
        int snowCapped = 0;

        for (int x = 0; x < 64; x++) {
            for (int z = 0; z < 64; z++) {
                int topY = top(after, x, z);
                // The alpine feature never lowers a column.
                assertTrue(topY >= top(before, x, z));

                if (topY > top(before, x, z)) {
                    // Below 155 the top is grass; from 155 all three surface layers are snow.
                    for (int y = topY - 2; y <= topY; y++) {
                        assertEquals(topY >= 155, block(after, x, y, z).is(Blocks.SNOW_BLOCK));
                    }
                    // Counts raised columns that reach 155, so the test also proves the snow
                    // branch was reached.
                    snowCapped += topY >= 155 ? 1 : 0;
                }
            }
        }

        assertTrue(snowCapped > 0);
    }

    @Test
    void canyonGorgeFloorIsRedSand() {
        // 2 by 16 chunks give 32 by 256 columns.
        WorldGenLevel before = level(EverwildHorizons.REDSTONE_CANYONS, 2, 16);
        WorldGenLevel after = generated(EverwildHorizons.REDSTONE_CANYONS, 2, 16);
        int lowered = 0;

        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 256; z++) {
                int topY = top(after, x, z);

                if (topY < top(before, x, z)) {
                    // A dead bush may stand on the floor; in that case the floor is the block
                    // under it.
                    BlockState floor = block(after, x, topY, z).is(Blocks.DEAD_BUSH)
                            ? block(after, x, topY - 1, z)
                            : block(after, x, topY, z);
                    assertTrue(floor.is(Blocks.RED_SAND));
                    lowered++;
                }
            }
        }

        // Fails if no column was lowered, so the red sand check cannot pass with nothing checked.
        assertTrue(lowered > 0);
    }

    @Test
    void valleyCutsRiversAndGrowsOaks() {
        WorldGenLevel after = generated(EverwildHorizons.GREEN_VALLEYS, 2, 16);

        // The base terrain holds water only up to sea level.
        assertTrue(count(after, after.getSeaLevel() + 1, Blocks.WATER) > 0);
        // Counts from the bottom of the level, so logs at any height are counted; oaks must appear
        // and spruces must not.
        assertTrue(count(after, after.getMinY(), Blocks.OAK_LOG) > 0);
        assertEquals(0, count(after, after.getMinY(), Blocks.SPRUCE_LOG));

        // A column raised by more than four blocks is dirt under the topsoil and stone below.
        WorldGenLevel before = level(EverwildHorizons.GREEN_VALLEYS, 2, 16);
        int deep = 0;

        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 256; z++) {
                // y is the original top, so dirt at y + 5 means the column rose by at least five,
                // and then y + 1, the first new block, must be stone. For a top of 70, dirt at 75
                // requires stone at 71.
                int y = top(before, x, z);

                if (block(after, x, y + 5, z).is(Blocks.DIRT)) {
                    assertTrue(block(after, x, y + 1, z).is(Blocks.STONE));
                    deep++;
                }
            }
        }

        // At least one deep column must exist for the layer check to mean anything.
        assertTrue(deep > 0);
    }

    @Test
    void highlandGetsGravelTopsAndSpruces() {
        // A single generated level of 4 by 4 chunks; only the result is checked, so no before copy
        // is built.
        WorldGenLevel after = generated(EverwildHorizons.WINDSWEPT_HIGHLANDS, 4, 4);
        int gravelTops = 0;

        for (int x = 0; x < 64; x++) {
            for (int z = 0; z < 64; z++) {
                // Counts columns whose top block is gravel.
                gravelTops += block(after, x, top(after, x, z), z).is(Blocks.GRAVEL) ? 1 : 0;
            }
        }

        assertTrue(gravelTops > 0);
        assertTrue(count(after, after.getMinY(), Blocks.SPRUCE_LOG) > 0);
        // Spruces only: the highland feature grows no oaks.
        assertEquals(0, count(after, after.getMinY(), Blocks.OAK_LOG));
    }

    @Test
    void globalChangesHeightsInPlainsAndKeepsTheTopBlock() {
        // Plains gets only global_terrain, through the biome modification, so any change here
        // comes from that feature.
        WorldGenLevel before = level(StandInServer.PLAINS, 4, 4);
        WorldGenLevel after = generated(StandInServer.PLAINS, 4, 4);
        int changed = 0;

        for (int x = 0; x < 64; x++) {
            for (int z = 0; z < 64; z++) {
                int topY = top(after, x, z);

                // Any column whose top moved, up or down.
                if (topY != top(before, x, z)) {
                    // Raised or lowered, the column keeps its grass top.
                    assertTrue(block(after, x, topY, z).is(Blocks.GRASS_BLOCK));
                    changed++;
                }
            }
        }

        // At least one column must move, so the grass check is exercised.
        assertTrue(changed > 0);
    }

    @Test
    void lowColumnsAndFluidTopsAreLeftAlone() {
        // Two identical alpine levels. The same pool is added to both, and only after is then
        // generated.
        WorldGenLevel before = level(EverwildHorizons.ALPINE_RANGES, 4, 4);
        WorldGenLevel after = level(EverwildHorizons.ALPINE_RANGES, 4, 4);

        // A pool on a high column: its top is a fluid above sea level + 3.
        for (WorldGenLevel level : List.of(before, after)) {
            // The water goes one block above the top of column (5, 5) in both levels, so they
            // still match before generation.
            level.setBlock(new BlockPos(5, top(level, 5, 5) + 1, 5), Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // Precondition: the column is above sea level + 3, so only its fluid top should keep it
        // unchanged.
        assertTrue(top(before, 5, 5) > before.getSeaLevel() + 3);
        server.generate(after);

        int low = 0;

        for (int x = 0; x < 64; x++) {
            for (int z = 0; z < 64; z++) {
                // Columns whose original top is at most sea level + 3 must come through unchanged.
                if (top(before, x, z) <= before.getSeaLevel() + 3) {
                    assertTrue(sameColumn(before, after, x, z));
                    low++;
                }
            }
        }

        assertTrue(low > 0);
        // The pool column is high enough to be changed, yet it must be left alone because of its
        // fluid top.
        assertTrue(sameColumn(before, after, 5, 5));
    }

    @Test
    void globalLeavesTheModBiomesUntouched() {
        for (ResourceKey<Biome> biome : MOD_BIOMES) {
            WorldGenLevel before = level(biome, 1, 1);
            WorldGenLevel after = level(biome, 1, 1);

            // Places global_terrain directly on one chunk of each mod biome, with the origin at
            // the level's lowest corner. It must report nothing placed and leave all 256 columns
            // as they were.
            assertFalse(EverwildHorizons.GLOBAL_TERRAIN.place(
                    new FeaturePlaceContext<>(after, new BlockPos(0, after.getMinY(), 0), new RandomSource(SEED))));

            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    assertTrue(sameColumn(before, after, x, z));
                }
            }
        }
    }

    @Test
    void treesStayInsideTheirChunk() {
        // 3 by 3 chunks; only the centre chunk (1, 1), columns 16 to 31 on each axis, is
        // generated.
        WorldGenLevel before = level(EverwildHorizons.GREEN_VALLEYS, 3, 3);
        WorldGenLevel after = level(EverwildHorizons.GREEN_VALLEYS, 3, 3);
        server.generateChunk(after, 1, 1);

        // Trees must grow in the centre, so the boundary check has something to test.
        assertTrue(count(after, after.getMinY(), Blocks.OAK_LOG) > 0);

        for (int x = 0; x < 48; x++) {
            for (int z = 0; z < 48; z++) {
                // Every column outside the centre chunk must be unchanged, so no log or leaf
                // crosses the chunk edge.
                if (x < 16 || x >= 32 || z < 16 || z >= 32) {
                    assertTrue(sameColumn(before, after, x, z));
                }
            }
        }
    }

    /**
     * Key of the mod's placed feature with the given path.
     */
    private static ResourceKey<PlacedFeature> placed(String path) {
        return ResourceKey.create(Registries.PLACED_FEATURE, EverwildHorizons.id(path));
    }

    private static WorldGenLevel level(ResourceKey<Biome> biome, int chunksX, int chunksZ) {
        // The origin is chunk (0, 0), so block x and z start at 0; every column gets the same
        // biome whatever its position.
        return new WorldGenLevel(SEED, 0, 0, chunksX, chunksZ, (x, z) -> server.holder(biome));
    }

    private static WorldGenLevel generated(ResourceKey<Biome> biome, int chunksX, int chunksZ) {
        WorldGenLevel level = level(biome, chunksX, chunksZ);
        // Generates every chunk in the level.
        server.generate(level);
        return level;
    }

    private static int top(WorldGenLevel level, int x, int z) {
        // The heightmap value minus one is taken as the y of the column's highest block, as the
        // top-block checks assume.
        return level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;
    }

    private static BlockState block(WorldGenLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    /**
     * Compares every block from minY to maxY inclusive with equals and stops at the first
     * difference.
     */
    private static boolean sameColumn(WorldGenLevel before, WorldGenLevel after, int x, int z) {
        for (int y = after.getMinY(); y <= after.getMaxY(); y++) {
            if (!block(before, x, y, z).equals(block(after, x, y, z))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Counts blocks of one kind over the whole level area, from minY up to maxY inclusive. Passing
     * sea level + 1 as minY counts only blocks above the sea.
     */
    private static int count(WorldGenLevel level, int minY, Block kind) {
        int count = 0;

        for (int x = level.minX; x < level.minX + level.sizeX; x++) {
            for (int z = level.minZ; z < level.minZ + level.sizeZ; z++) {
                for (int y = minY; y <= level.getMaxY(); y++) {
                    count += block(level, x, y, z).is(kind) ? 1 : 0;
                }
            }
        }

        return count;
    }
}
