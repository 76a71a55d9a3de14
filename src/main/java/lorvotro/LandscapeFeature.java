/*
 * Reshapes world-generation terrain one chunk at a time, moving each qualifying column toward a
 * noise-derived target height and then adding trees or dead bushes. place walks all 256 columns,
 * filters them by height, biome and top block, computes a target with targetHeight and calls
 * raiseColumn or lowerColumn, which pick blocks through fillState and surfaceState. Afterwards
 * placeNaturalDetails samples random spots and calls placeTree. The style field, fixed at
 * construction, drives every switch, and all noise is a pure function of the world seed and world
 * coordinates, so chunks generated separately agree at their borders.
 */
package lorvotro;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

public final class LandscapeFeature extends Feature<NoneFeatureConfiguration> {

    /**
     * Columns whose top is at or below sea level plus this are left alone, e.g. with sea level 63
     * a top at y 66 is skipped and one at 67 is reshaped.
     */
    private static final int SEA_CLEARANCE = 3;

    /**
     * Each switch over it is exhaustive without a default, so a new Style needs a case in every
     * one.
     */
    private final Style style;

    public LandscapeFeature(Style style) {
        super(NoneFeatureConfiguration.CODEC);
        this.style = style;
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();

        // Clearing the low four bits snaps to the chunk's lower corner, negatives included: x 37
        // gives 32 to 47, x -5 gives -16 to -1.
        int chunkMinX = origin.getX() & ~15;
        int chunkMinZ = origin.getZ() & ~15;
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;
        long seed = level.getLevel().getSeed();

        boolean changed = false;

        for (int x = chunkMinX; x <= chunkMaxX; x++) {
            for (int z = chunkMinZ; z <= chunkMaxZ; z++) {
                // The WG heightmap gives the first free y, so minus one is the topmost non-air
                // block.
                int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z) - 1;

                if (surfaceY <= level.getSeaLevel() + SEA_CLEARANCE
                        || surfaceY >= level.getMaxY() - 8) {
                    continue;
                }

                BlockPos surfacePos = new BlockPos(x, surfaceY, z);
                Holder<Biome> biome = level.getBiome(surfacePos);

                if (!isTargetBiome(biome)) {
                    continue;
                }

                // Fluids and non-solid tops such as plants are skipped; the kept top block is
                // passed on so GLOBAL can reuse it as the new top.
                BlockState oldTop = level.getBlockState(surfacePos);

                if (!oldTop.getFluidState().isEmpty() || !oldTop.isSolid()) {
                    continue;
                }

                // Most styles add noise to the current surface; the result is then clamped to 8
                // above the build floor and 4 below the ceiling.
                int targetY = targetHeight(seed, x, z, surfaceY, level.getSeaLevel());
                targetY = Math.max(level.getMinY() + 8, Math.min(level.getMaxY() - 4, targetY));

                if (targetY == surfaceY) {
                    continue;
                }

                // Raising is cancelled if anything but air or snow layers sits above the surface
                // within the raised span, capped at 24 blocks, so existing blocks are not buried.
                if (targetY > surfaceY
                        && hasExistingAboveSurface(level, x, surfaceY, z, Math.min(targetY, surfaceY + 24))) {
                    continue;
                }

                if (targetY > surfaceY) {
                    changed |= raiseColumn(level, x, surfaceY, z, targetY, oldTop);
                } else {
                    changed |= lowerColumn(level, x, z, surfaceY, targetY, seed, oldTop);
                }
            }
        }

        // Runs after all columns are reshaped, so details read the new heightmap.
        changed |= placeNaturalDetails(level, chunkMinX, chunkMinZ, chunkMaxX, chunkMaxZ, seed, context.random());

        return changed;
    }

    /**
     * GLOBAL excludes exactly the four custom biomes, so the global pass and the per-biome styles
     * never reshape the same column.
     */
    private boolean isTargetBiome(Holder<Biome> biome) {
        return switch (style) {
            case GLOBAL ->
                    !biome.is(EverwildHorizons.ALPINE_RANGES)
                            && !biome.is(EverwildHorizons.REDSTONE_CANYONS)
                            && !biome.is(EverwildHorizons.GREEN_VALLEYS)
                            && !biome.is(EverwildHorizons.WINDSWEPT_HIGHLANDS);

            case ALPINE ->
                    biome.is(EverwildHorizons.ALPINE_RANGES);

            case CANYON ->
                    biome.is(EverwildHorizons.REDSTONE_CANYONS);

            case VALLEY ->
                    biome.is(EverwildHorizons.GREEN_VALLEYS);

            case HIGHLAND ->
                    biome.is(EverwildHorizons.WINDSWEPT_HIGHLANDS);
        };
    }

    /**
     * Returns an absolute y. The broad noise varies over cells of about 588 blocks (1/0.0017) and
     * the detail noise over about 91 (1/0.011), both in -1 to 1.
     */
    private int targetHeight(long seed, int x, int z, int surfaceY, int seaLevel) {
        double broad = valueNoise(seed + 17L, x * 0.0017, z * 0.0017);
        double detail = valueNoise(seed - 83L, x * 0.0110, z * 0.0110);

        return switch (style) {
            case GLOBAL -> {
                // One global height field that naturally links mountains and valleys.
                double ridgeSignal = 1.0D - Math.abs(valueNoise(seed + 121L, x * 0.00125, z * 0.00125));
                // A ridge signal above 0.34 is rescaled to 0..1 and raised to 1.6: a signal of 1.0
                // adds the full 82 blocks, while 0.67 gives 0.5^1.6 ≈ 0.33, about 27 blocks.
                double mountain = Math.pow(Math.max(0.0D, (ridgeSignal - 0.34D) / 0.66D), 1.6D);

                // Rare river/valley cuts.
                double riverSignal = Math.abs(valueNoise(seed - 415L, x * 0.00090, z * 0.00090));
                // Cut depth falls linearly from 18 blocks at signal 0 to none at 0.055, e.g.
                // 0.0275 cuts 9.
                double riverCut = riverSignal < 0.055D ? 18.0D * (1.0D - riverSignal / 0.055D) : 0.0D;

                // The sum is cast to int, truncating toward zero, before it is added to the
                // surface.
                yield surfaceY + (int) (mountain * 82.0D + broad * 13.0D + detail * 3.0D - riverCut);
            }

            case ALPINE -> {
                double ridge = 1.0D - Math.abs(valueNoise(seed + 301L, x * 0.00280, z * 0.00280));
                double sharp = 1.0D - Math.abs(valueNoise(seed - 901L, x * 0.00800, z * 0.00800));

                // Absolute height of 92 plus at most 118 + 20 + 8, never less than 8 above the
                // current surface; e.g. ridge 0.5, sharp 0.5, detail 0 gives 92 + 39 = 131.
                yield Math.max(surfaceY + 8, 92 + (int) (ridge * ridge * 118.0D + sharp * 20.0D + detail * 8.0D));
            }

            case CANYON -> {
                // The canyon is a band in z around a center line that winds with x.
                double center = canyonCenter(seed, x);
                double distance = Math.abs(z - center);
                // Half-width runs from 30 to 54 blocks as the noise goes from -1 to 1.
                double width = 30.0D + (valueNoise(seed + 401L, x * 0.00100, z * 0.00100) + 1.0D) * 12.0D;

                if (distance < width) {
                    int floor = seaLevel + 5 + (int) (valueNoise(seed + 777L, x * 0.00300, z * 0.00300) * 3.0D);
                    // The floor is sea level + 5, give or take about 2, and rises by up to 32
                    // toward the edge: sea 63, noise 0, distance 15, width 30 gives 68 + 16 = 84.
                    yield Math.max(floor, floor + (int) ((distance / width) * 32.0D));
                }

                // Outside the band the column becomes a plateau near 96, never lower than 4 above
                // the current surface.
                yield Math.max(surfaceY + 4, 96 + (int) (broad * 22.0D + detail * 10.0D));
            }

            case VALLEY -> {
                double riverDistance = Math.abs(z - riverCenter(seed, x));
                // Within 3.5 blocks of the river line the column is cut by 8 but kept at least 4
                // above sea level; elsewhere it rises by at least 2.
                yield riverDistance < 3.5D
                        ? Math.max(seaLevel + 4, surfaceY - 8)
                        : Math.max(surfaceY + 2, surfaceY + 9 + (int) (broad * 15.0D + detail * 6.0D));
            }

            case HIGHLAND ->
                    Math.max(surfaceY + 4, surfaceY + 18 + (int) (broad * 25.0D + detail * 8.0D));
        };
    }

    private boolean raiseColumn(
            WorldGenLevel level,
            int x,
            int surfaceY,
            int z,
            int topY,
            BlockState oldTop) {

        // One mutable position is reused for every block in the column.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, surfaceY, z);

        // Fills first, then overwrites the top three layers with surface blocks.
        for (int y = surfaceY + 1; y <= topY; y++) {
            pos.setY(y);
            level.setBlock(pos, fillState(y, topY, x, z), Block.UPDATE_CLIENTS);
        }

        for (int depth = 0; depth <= 2; depth++) {
            int y = topY - depth;

            // Stops at the original surface: with surface 70 and top 72, y 72 and 71 get surface
            // blocks and 70 is kept.
            if (y <= surfaceY) {
                break;
            }

            pos.setY(y);
            level.setBlock(pos, surfaceState(y, topY, x, z, oldTop), Block.UPDATE_CLIENTS);
        }

        // Always reports a change; place calls this only when topY is above surfaceY.
        return true;
    }

    private boolean lowerColumn(
            WorldGenLevel level,
            int x,
            int z,
            int surfaceY,
            int floorY,
            long seed,
            BlockState oldTop) {

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, surfaceY, z);

        // Clears the old top down to just above floorY.
        for (int y = surfaceY; y > floorY; y--) {
            pos.setY(y);
            level.setBlock(pos, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }

        pos.setY(floorY);
        // Passing floorY as topY makes each style put its top block on the new floor; for GLOBAL
        // that is the old top block.
        level.setBlock(pos, surfaceState(floorY, floorY, x, z, oldTop), Block.UPDATE_CLIENTS);

        // The GLOBAL water threshold of 0.025 is narrower than the 0.055 cut band in targetHeight,
        // so only the middle of a cut gets water.
        if ((style == Style.VALLEY && Math.abs(z - riverCenter(seed, x)) < 3.5D)
                || (style == Style.GLOBAL && Math.abs(valueNoise(seed - 415L, x * 0.00090, z * 0.00090)) < 0.025D)) {
            // With a GLOBAL floor at 60, sea level 63 and surface 70, water goes at 61, 62 and 63;
            // it never exceeds three blocks over the floor or reaches the old surface.
            int waterline = style == Style.GLOBAL ? level.getSeaLevel() : floorY + 3;

            for (int y = floorY + 1; y <= floorY + 3 && y < surfaceY && y <= waterline; y++) {
                pos.setY(y);
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }

        return true;
    }

    /**
     * In VALLEY the top four raised layers are dirt over stone, and surfaceState then replaces the
     * top three.
     */
    private BlockState fillState(int y, int topY, int x, int z) {
        return switch (style) {
            case GLOBAL -> {
                // Interior fill is stone; the top layers are replaced by surfaceState afterwards.
                yield Blocks.STONE.defaultBlockState();
            }

            case ALPINE -> Blocks.STONE.defaultBlockState();

            case CANYON -> Blocks.RED_TERRACOTTA.defaultBlockState();

            case VALLEY -> y < topY - 3
                    ? Blocks.STONE.defaultBlockState()
                    : Blocks.DIRT.defaultBlockState();

            case HIGHLAND -> Blocks.STONE.defaultBlockState();
        };
    }

    /**
     * Called for raised tops with y from topY-2 to topY, and for lowered floors with y equal to
     * topY.
     */
    private BlockState surfaceState(int y, int topY, int x, int z, BlockState oldTop) {
        return switch (style) {
            case GLOBAL -> {
                if (y == topY) {
                    yield oldTop;
                }

                yield Blocks.DIRT.defaultBlockState();
            }

            case ALPINE -> {
                // At topY 155 or more, all three surface layers become snow; the test uses the
                // column top, not y.
                if (topY >= 155) {
                    yield Blocks.SNOW_BLOCK.defaultBlockState();
                }

                yield y < topY
                        ? Blocks.DIRT.defaultBlockState()
                        : Blocks.GRASS_BLOCK.defaultBlockState();
            }

            case CANYON -> y == topY
                    ? Blocks.RED_SAND.defaultBlockState()
                    : Blocks.RED_SANDSTONE.defaultBlockState();

            case VALLEY -> y == topY
                    ? Blocks.GRASS_BLOCK.defaultBlockState()
                    : Blocks.DIRT.defaultBlockState();

            case HIGHLAND -> y == topY
                    ? Blocks.GRAVEL.defaultBlockState()
                    : Blocks.STONE.defaultBlockState();
        };
    }

    private boolean placeNaturalDetails(
            WorldGenLevel level,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            long seed,
            RandomSource random) {

        // Attempts per chunk; GLOBAL gets none, so it adds no details.
        int attempts = switch (style) {
            case GLOBAL -> 0;
            case VALLEY -> 10;
            case HIGHLAND -> 4;
            case CANYON -> 2;
            case ALPINE -> 3;
        };

        boolean changed = false;

        for (int attempt = 0; attempt < attempts; attempt++) {
            // nextInt(10) gives offsets 3 to 12, so a canopy reaching 2 blocks either side stays
            // within the chunk's 0 to 15.
            int x = minX + 3 + random.nextInt(10);
            int z = minZ + 3 + random.nextInt(10);
            // Unlike in place, this is the first free y, and the ground block is at y - 1.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);

            if (y <= level.getSeaLevel() + 2 || y >= level.getMaxY() - 12) {
                continue;
            }

            BlockPos groundPos = new BlockPos(x, y - 1, z);
            Holder<Biome> biome = level.getBiome(groundPos);

            if (!isTargetBiome(biome)) {
                continue;
            }

            BlockState ground = level.getBlockState(groundPos);

            if (!ground.getFluidState().isEmpty() || !ground.isSolid()) {
                continue;
            }

            if (style == Style.CANYON) {
                // Dead bushes appear only on canyon ground below sea level + 8, with a 65% chance
                // each.
                if (y < level.getSeaLevel() + 8 && random.nextFloat() < 0.65F) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.DEAD_BUSH.defaultBlockState(), Block.UPDATE_CLIENTS);
                    changed = true;
                }

                continue;
            }

            if (style == Style.ALPINE) {
                continue;
            }

            int treeHeight = switch (style) {
                // Valley trees get 5 to 8 logs, the others 4 to 6.
                case VALLEY -> 5 + random.nextInt(4);
                case HIGHLAND -> 4 + random.nextInt(3);
                default -> 4 + random.nextInt(3);
            };

            if (style == Style.ALPINE && y > 145) {
                continue;
            }

            // Highland trees are skipped 55% of the time even after every earlier check passes.
            if (style == Style.HIGHLAND && random.nextFloat() < 0.55F) {
                continue;
            }

            changed |= placeTree(
                    level,
                    x,
                    y,
                    z,
                    minX,
                    minZ,
                    maxX,
                    maxZ,
                    treeHeight,
                    style == Style.HIGHLAND
                            ? Blocks.SPRUCE_LOG.defaultBlockState()
                            : Blocks.OAK_LOG.defaultBlockState(),
                    style == Style.HIGHLAND
                            ? Blocks.SPRUCE_LEAVES.defaultBlockState()
                            : Blocks.OAK_LEAVES.defaultBlockState());
        }

        return changed;
    }

    private boolean placeTree(
            WorldGenLevel level,
            int x,
            int groundY,
            int z,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            int height,
            BlockState log,
            BlockState leaves) {

        // Rejects a tree whose canopy would extend past the chunk bounds passed in.
        if (x - 2 < minX || x + 2 > maxX || z - 2 < minZ || z + 2 > maxZ) {
            return false;
        }

        // Needs air or snow from the ground spot up to two blocks above the tree height, covering
        // the canopy's top.
        for (int y = groundY; y < groundY + height + 2; y++) {
            BlockState existing = level.getBlockState(new BlockPos(x, y, z));

            if (!existing.isAir() && !existing.is(Blocks.SNOW)) {
                return false;
            }
        }

        // Persistent leaves do not decay, whatever their distance from a log.
        BlockState persistentLeaves = leaves.hasProperty(LeavesBlock.PERSISTENT)
                ? leaves.setValue(LeavesBlock.PERSISTENT, true)
                : leaves;

        for (int dy = 0; dy < height; dy++) {
            level.setBlock(new BlockPos(x, groundY + dy, z), log, Block.UPDATE_CLIENTS);
        }

        // Canopy layers run from groundY+height-2, beside the top two logs, up to
        // groundY+height+1; the lower three have radius 2 and the top layer radius 1.
        for (int dy = -2; dy <= 1; dy++) {
            int radius = dy == 1 ? 1 : 2;

            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // When both offsets are ±radius their sum is always even, so every corner of
                    // every layer is skipped, rounding the layers.
                    if (Math.abs(dx) == radius && Math.abs(dz) == radius && ((dx + dz) % 2 == 0)) {
                        continue;
                    }

                    BlockPos pos = new BlockPos(x + dx, groundY + height + dy, z + dz);

                    // Leaves fill only air, so the logs and any existing blocks stay.
                    if (level.getBlockState(pos).isAir()) {
                        level.setBlock(pos, persistentLeaves, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns true if any block other than air or a snow layer lies from just above the surface up
     * to upperY inclusive.
     */
    private boolean hasExistingAboveSurface(
            WorldGenLevel level,
            int x,
            int surfaceY,
            int z,
            int upperY) {

        for (int y = surfaceY + 1; y <= upperY; y++) {
            BlockState state = level.getBlockState(new BlockPos(x, y, z));

            if (!state.isAir() && !state.is(Blocks.SNOW)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The sine period is about 4833 blocks (2π/0.0013), shifted per seed by the seed's low 16
     * bits; the center stays within z 3 to 189 (96 ± 58 ± 35).
     */
    private static double canyonCenter(long seed, int x) {
        return 96.0D
                + Math.sin((x + (seed & 65535L)) * 0.00130D) * 58.0D
                + valueNoise(seed + 199L, x * 0.00180D, 0.0D) * 35.0D;
    }

    /**
     * The period is about 3491 blocks (2π/0.0018); the center stays within z 54 to 170 (112 ± 34 ±
     * 24).
     */
    private static double riverCenter(long seed, int x) {
        return 112.0D
                + Math.sin((x + (seed & 65535L)) * 0.00180D) * 34.0D
                + valueNoise(seed + 531L, x * 0.00320D, 0.0D) * 24.0D;
    }

    /**
     * Hashes the four integer lattice corners around (x, z) and blends them bilinearly with faded
     * fractions; the result lies in -1 to 1 and is the same for the same inputs.
     */
    private static double valueNoise(long seed, double x, double z) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);

        double tx = fade(x - x0);
        double tz = fade(z - z0);

        double a = lerp(hash(seed, x0, z0), hash(seed, x0 + 1, z0), tx);
        double b = lerp(hash(seed, x0, z0 + 1), hash(seed, x0 + 1, z0 + 1), tx);

        return lerp(a, b, tz);
    }

    private static double hash(long seed, int x, int z) {
        // Mixes the seed with both lattice coordinates, then scrambles the bits with shifts and
        // multiplies so neighbouring corners get unrelated values.
        long value = seed
                ^ (x * 0x9E3779B97F4A7C15L)
                ^ (z * 0xC2B2AE3D27D4EB4FL);

        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        value ^= value >>> 31;

        // Takes the top 53 bits as a fraction in [0, 1) and maps it to [-1, 1).
        return ((value >>> 11) * (1.0D / (1L << 53))) * 2.0D - 1.0D;
    }

    private static double fade(double value) {
        // Computes 6t^5 - 15t^4 + 10t^3, which maps 0, 0.5 and 1 to themselves with zero slope at
        // both ends, so noise cells join without creases.
        return value * value * value * (value * (value * 6.0D - 15.0D) + 10.0D);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Each value selects the biome filter, height rule, blocks and details for one registered
     * feature.
     */
    public enum Style {
        GLOBAL,
        ALPINE,
        CANYON,
        VALLEY,
        HIGHLAND
    }
}
