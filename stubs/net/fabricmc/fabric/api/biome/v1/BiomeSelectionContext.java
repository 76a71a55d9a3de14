package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Stand-in for Fabric API's BiomeSelectionContext: a biome and whether the host's overworld can
 * generate it.
 */
public record BiomeSelectionContext(ResourceKey<Biome> biomeKey, boolean canGenerateInOverworld) {
}
