package net.minecraft.world.level.biome;

/**
 * Stand-in for Minecraft's Climate: the ranges of the climate values a biome is placed in.
 */
public final class Climate {

    private Climate() {
    }

    public static ParameterPoint parameters(
            Parameter temperature,
            Parameter humidity,
            Parameter continentalness,
            Parameter erosion,
            Parameter depth,
            Parameter weirdness,
            float offset) {
        return new ParameterPoint(temperature, humidity, continentalness, erosion, depth, weirdness, offset);
    }

    /**
     * Bounds stay floats here, unlike Minecraft, which quantizes them to long values.
     */
    public record Parameter(float min, float max) {

        public static Parameter span(float min, float max) {
            return new Parameter(min, max);
        }

        public static Parameter point(float value) {
            return new Parameter(value, value);
        }
    }

    public record ParameterPoint(
            Parameter temperature,
            Parameter humidity,
            Parameter continentalness,
            Parameter erosion,
            Parameter depth,
            Parameter weirdness,
            float offset) {
    }
}
