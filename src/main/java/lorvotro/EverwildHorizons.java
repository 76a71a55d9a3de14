/*
 * Registers the mod's terrain-shaping features and the biome keys they target, attaches the global
 * terrain pass to overworld biomes, and adds a TerraBlender region that maps climate ranges to the
 * four custom biomes. The static fields run when the class loads: biome keys are built in the
 * mod's namespace, and each feature is registered with its own LandscapeFeature style. Fabric then
 * calls onInitialize to attach the placed global feature. TerraBlender calls
 * onTerraBlenderInitialized to register the region, whose addBiomes feeds climate points to its
 * mapper.
 */
package lorvotro;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;
import terrablender.api.TerraBlenderApi;

public class EverwildHorizons implements ModInitializer, TerraBlenderApi {

    /**
     * Namespace of every identifier built by id(), so changing it renames all biome, feature and
     * region ids at once.
     */
    public static final String MOD_ID = "everwild-horizons-uht7av35";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * These keys only name biomes; LandscapeFeature.isTargetBiome tests against all four, and the
     * region below maps climate ranges to them.
     */
    public static final ResourceKey<Biome> ALPINE_RANGES =
            biomeKey("alpine_ranges");

    public static final ResourceKey<Biome> REDSTONE_CANYONS =
            biomeKey("redstone_canyons");

    public static final ResourceKey<Biome> GREEN_VALLEYS =
            biomeKey("green_valleys");

    public static final ResourceKey<Biome> WINDSWEPT_HIGHLANDS =
            biomeKey("windswept_highlands");

    /**
     * Registration is a side effect of static initialization, so it happens when this class is
     * first loaded; the instances differ only by Style, which picks the biome filter and the
     * shaping rules.
     */
    public static final Feature<NoneFeatureConfiguration> GLOBAL_TERRAIN =
            registerFeature("global_terrain", LandscapeFeature.Style.GLOBAL);

    public static final Feature<NoneFeatureConfiguration> ALPINE_TERRAIN =
            registerFeature("alpine_terrain", LandscapeFeature.Style.ALPINE);

    public static final Feature<NoneFeatureConfiguration> CANYON_TERRAIN =
            registerFeature("canyon_terrain", LandscapeFeature.Style.CANYON);

    public static final Feature<NoneFeatureConfiguration> VALLEY_TERRAIN =
            registerFeature("valley_terrain", LandscapeFeature.Style.VALLEY);

    public static final Feature<NoneFeatureConfiguration> HIGHLAND_TERRAIN =
            registerFeature("highland_terrain", LandscapeFeature.Style.HIGHLAND);

    /**
     * Builds an identifier in this mod's namespace, e.g. id("alpine_ranges") gives
     * MOD_ID:alpine_ranges.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    private static ResourceKey<Biome> biomeKey(String path) {
        return ResourceKey.create(Registries.BIOME, id(path));
    }

    /**
     * Returns the value it registered, so each static field holds the same instance as the feature
     * registry.
     */
    private static Feature<NoneFeatureConfiguration> registerFeature(
            String path, LandscapeFeature.Style style) {
        return Registry.register(BuiltInRegistries.FEATURE, id(path), new LandscapeFeature(style));
    }

    @Override
    public void onInitialize() {
        // Only a key is built here; the placed feature is looked up by the id global_terrain, so
        // that id must match.
        ResourceKey<PlacedFeature> globalTerrain = ResourceKey.create(
                Registries.PLACED_FEATURE, id("global_terrain"));

        // RAW_GENERATION is the earliest decoration step, so the reshaping runs before later steps
        // place their features on the surface.
        BiomeModifications.addFeature(
                BiomeSelectors.foundInOverworld(),
                GenerationStep.Decoration.RAW_GENERATION,
                globalTerrain);

        LOGGER.info("Registered Everwild Horizons landscape features");
    }

    @Override
    public void onTerraBlenderInitialized() {
        Regions.register(new EverwildRegion());
        LOGGER.info("Initializing {}", MOD_ID);
    }

    private static final class EverwildRegion extends Region {

        private EverwildRegion() {
            // The third argument is the region weight TerraBlender uses when sharing the overworld
            // among registered regions.
            super(id("everwild_overworld"), RegionType.OVERWORLD, 3);
        }

        /**
         * Each addClimate call adds two points, so this region contributes eight entries. All four
         * biomes share continentalness 0.40 to 1.0 and some ranges overlap, so where a point fits
         * several, the climate lookup decides which biome wins.
         */
        @Override
        public void addBiomes(
                Registry<Biome> registry,
                Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {

            addClimate(mapper, Climate.Parameter.span(-1.0F, -0.15F), Climate.Parameter.span(-0.10F, 1.0F),
                    Climate.Parameter.span(0.40F, 1.0F),
                    Climate.Parameter.span(-0.60F, 0.50F), Climate.Parameter.span(-0.80F, 0.80F), ALPINE_RANGES);

            // Canyon temperature starts at 0.35 and alpine ends at -0.15, so these two never
            // overlap.
            addClimate(mapper, Climate.Parameter.span(0.35F, 1.0F), Climate.Parameter.span(-1.0F, -0.25F),
                    Climate.Parameter.span(0.40F, 1.0F),
                    Climate.Parameter.span(-0.4F, 0.6F), Climate.Parameter.span(-0.8F, 0.8F), REDSTONE_CANYONS);

            addClimate(mapper, Climate.Parameter.span(-0.15F, 0.55F), Climate.Parameter.span(0.15F, 1.0F),
                    Climate.Parameter.span(0.40F, 1.0F),
                    Climate.Parameter.span(-0.35F, 0.55F), Climate.Parameter.span(-0.80F, 0.80F), GREEN_VALLEYS);

            // Highlands overlap valleys: temperature 0.0 with humidity 0.2 lies inside both
            // ranges.
            addClimate(mapper, Climate.Parameter.span(-0.45F, 0.50F), Climate.Parameter.span(-0.55F, 0.25F),
                    Climate.Parameter.span(0.40F, 1.0F),
                    Climate.Parameter.span(-0.50F, 0.65F), Climate.Parameter.span(-0.80F, 0.80F), WINDSWEPT_HIGHLANDS);
        }

        // Registers the biome at both the surface depth and the underground depth.
        private void addClimate(
                Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper,
                Climate.Parameter temperature,
                Climate.Parameter humidity,
                Climate.Parameter continentalness,
                Climate.Parameter erosion,
                Climate.Parameter weirdness,
                ResourceKey<Biome> biome) {

            // Depth 0.0 is the surface point; the trailing 0.0F is the offset, so the entry
            // carries no extra distance penalty.
            addBiome(mapper, Climate.parameters(
                    temperature, humidity, continentalness, erosion,
                    Climate.Parameter.point(0.0F), weirdness, 0.0F), biome);

            // Depth 1.0 gives the same biome to points below the surface whose other climate
            // values match.
            addBiome(mapper, Climate.parameters(
                    temperature, humidity, continentalness, erosion,
                    Climate.Parameter.point(1.0F), weirdness, 0.0F), biome);
        }
    }
}
