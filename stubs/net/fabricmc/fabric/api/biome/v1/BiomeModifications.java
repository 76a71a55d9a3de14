/*
 * Only records each addFeature call; Fabric API applies it to matching biomes itself and offers no
 * additions() method.
 */
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Stand-in for Fabric API's BiomeModifications: records each addition for the host to apply to
 * every biome its selector picks.
 */
public final class BiomeModifications {

    private static final List<Addition> ADDITIONS = new ArrayList<>();

    private BiomeModifications() {
    }

    public static void addFeature(
            Predicate<BiomeSelectionContext> selector,
            GenerationStep.Decoration step,
            ResourceKey<PlacedFeature> placedFeature) {
        ADDITIONS.add(new Addition(selector, step, placedFeature));
    }

    public static List<Addition> additions() {
        return List.copyOf(ADDITIONS);
    }

    public record Addition(
            Predicate<BiomeSelectionContext> selector,
            GenerationStep.Decoration step,
            ResourceKey<PlacedFeature> placedFeature) {
    }
}
