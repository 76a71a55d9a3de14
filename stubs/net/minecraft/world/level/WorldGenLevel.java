package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Stand-in for Minecraft's WorldGenLevel: an area of whole chunks held in memory, from y -64 to 319
 * with sea level 63. Its base terrain comes from its own smooth noise: stone, three dirt and a
 * grass top, water up to sea level and air above. Each column's biome is given when it is made.
 */
public class WorldGenLevel {

    private static final int SEA_LEVEL = 63;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;
    private static final int HEIGHT = MAX_Y - MIN_Y + 1;

    /** The lowest x and z of the area, and its size in blocks. */
    public final int minX;
    public final int minZ;
    public final int sizeX;
    public final int sizeZ;

    private final long seed;
    private final BlockState[] blocks;
    private final List<Holder<Biome>> biomes = new ArrayList<>();

    public WorldGenLevel(
            long seed,
            int chunkX,
            int chunkZ,
            int chunksX,
            int chunksZ,
            BiFunction<Integer, Integer, Holder<Biome>> biomeAt) {

        this.seed = seed;
        this.minX = chunkX * 16;
        this.minZ = chunkZ * 16;
        this.sizeX = chunksX * 16;
        this.sizeZ = chunksZ * 16;
        this.blocks = new BlockState[sizeX * sizeZ * HEIGHT];

        for (int x = minX; x < minX + sizeX; x++) {
            for (int z = minZ; z < minZ + sizeZ; z++) {
                biomes.add(biomeAt.apply(x, z));
                int groundY = 72 + (int) (noise(seed, x / 40.0D, z / 40.0D) * 24.0D);

                for (int y = MIN_Y; y <= MAX_Y; y++) {
                    Block block = y < groundY - 3 ? Blocks.STONE
                            : y < groundY ? Blocks.DIRT
                            : y == groundY ? Blocks.GRASS_BLOCK
                            : y <= SEA_LEVEL ? Blocks.WATER
                            : Blocks.AIR;
                    blocks[index(x, y, z)] = block.defaultBlockState();
                }
            }
        }
    }

    /**
     * Smooth noise in [-1, 1]: the mean of three sine waves whose directions and phases come from
     * the seed, one radian a unit of input.
     */
    public static double noise(long seed, double x, double z) {
        Random random = new Random(seed);
        double sum = 0.0D;

        for (int wave = 0; wave < 3; wave++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            sum += Math.sin(x * Math.cos(angle) + z * Math.sin(angle) + random.nextDouble() * Math.PI * 2.0D);
        }

        return sum / 3.0D;
    }

    /**
     * The level is its own server level here; it only gives the seed.
     */
    public WorldGenLevel getLevel() {
        return this;
    }

    public long getSeed() {
        return seed;
    }

    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    /**
     * WORLD_SURFACE_WG: the first free y above the highest non-air block, read from the blocks.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y; y >= MIN_Y; y--) {
            if (!blocks[index(x, y, z)].isAir()) {
                return y + 1;
            }
        }

        return MIN_Y;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biomes.get((pos.getX() - minX) * sizeZ + pos.getZ() - minZ);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks[index(pos.getX(), pos.getY(), pos.getZ())];
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks[index(pos.getX(), pos.getY(), pos.getZ())] = state;
        return true;
    }

    private int index(int x, int y, int z) {
        return ((x - minX) * sizeZ + z - minZ) * HEIGHT + y - MIN_Y;
    }
}
