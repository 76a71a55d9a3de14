/*
 * Holds only the biome and placed-feature keys, while Minecraft's Registries defines a key for
 * every registry.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Stand-in for Minecraft's Registries: the keys of the biome and placed-feature registries.
 */
public final class Registries {

    public static final ResourceKey<Registry<Biome>> BIOME = registryKey("worldgen/biome");

    public static final ResourceKey<Registry<PlacedFeature>> PLACED_FEATURE = registryKey("worldgen/placed_feature");

    private Registries() {
    }

    private static <T> ResourceKey<Registry<T>> registryKey(String path) {
        return new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "root"),
                Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
