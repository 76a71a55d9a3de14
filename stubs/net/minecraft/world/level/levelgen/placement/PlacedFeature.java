package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Stand-in for Minecraft's PlacedFeature: a data pack's placed feature, resolved to the feature it
 * places (its placement list is empty).
 */
public record PlacedFeature(Feature<?> feature) {
}
