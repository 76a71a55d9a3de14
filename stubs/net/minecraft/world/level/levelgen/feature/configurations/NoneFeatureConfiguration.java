package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

/**
 * Stand-in for Minecraft's NoneFeatureConfiguration: the empty configuration, {} in a data pack.
 */
public final class NoneFeatureConfiguration {

    public static final Codec<NoneFeatureConfiguration> CODEC = new Codec<>() {
    };

    private NoneFeatureConfiguration() {
    }
}
