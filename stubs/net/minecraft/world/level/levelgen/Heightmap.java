package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft's Heightmap: the one type the mod reads.
 */
public final class Heightmap {

    private Heightmap() {
    }

    public enum Types {
        /** The first free y above the highest non-air block. */
        WORLD_SURFACE_WG
    }
}
