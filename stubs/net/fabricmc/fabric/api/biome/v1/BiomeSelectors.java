package net.fabricmc.fabric.api.biome.v1;

import java.util.function.Predicate;

/**
 * Stand-in for Fabric API's BiomeSelectors: picks biomes for a biome modification.
 */
public final class BiomeSelectors {

    private BiomeSelectors() {
    }

    /**
     * The biomes the overworld can generate: the world's own and every biome an overworld region
     * names.
     */
    public static Predicate<BiomeSelectionContext> foundInOverworld() {
        return BiomeSelectionContext::canGenerateInOverworld;
    }
}
