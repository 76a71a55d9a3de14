package net.minecraft.world.level.block;

import net.minecraft.world.level.block.Block.Kind;

/**
 * Stand-in for Minecraft's Blocks: the blocks the mod and the stand-in world use.
 */
public final class Blocks {

    public static final Block AIR = new Block("air", Kind.AIR);
    public static final Block CAVE_AIR = new Block("cave_air", Kind.AIR);
    public static final Block WATER = new Block("water", Kind.FLUID);
    public static final Block STONE = new Block("stone", Kind.SOLID);
    public static final Block DIRT = new Block("dirt", Kind.SOLID);
    public static final Block GRASS_BLOCK = new Block("grass_block", Kind.SOLID);
    public static final Block GRAVEL = new Block("gravel", Kind.SOLID);
    public static final Block SNOW_BLOCK = new Block("snow_block", Kind.SOLID);
    public static final Block SNOW = new Block("snow", Kind.NON_SOLID);
    public static final Block RED_SAND = new Block("red_sand", Kind.SOLID);
    public static final Block RED_SANDSTONE = new Block("red_sandstone", Kind.SOLID);
    public static final Block RED_TERRACOTTA = new Block("red_terracotta", Kind.SOLID);
    public static final Block DEAD_BUSH = new Block("dead_bush", Kind.NON_SOLID);
    /**
     * Logs here carry no axis property, unlike Minecraft's logs, which have AXIS.
     */
    public static final Block OAK_LOG = new Block("oak_log", Kind.SOLID);
    /**
     * Leaves here have only PERSISTENT; Minecraft's leaves also have DISTANCE and WATERLOGGED.
     */
    public static final Block OAK_LEAVES = new LeavesBlock("oak_leaves");
    public static final Block SPRUCE_LOG = new Block("spruce_log", Kind.SOLID);
    public static final Block SPRUCE_LEAVES = new LeavesBlock("spruce_leaves");

    private Blocks() {
    }
}
