package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;

/**
 * Stand-in for Minecraft's FeaturePlaceContext: where a feature is placed, and with which random.
 */
public record FeaturePlaceContext<FC>(WorldGenLevel level, BlockPos origin, RandomSource random) {
}
