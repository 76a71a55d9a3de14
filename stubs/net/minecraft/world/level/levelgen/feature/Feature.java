package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

/**
 * Stand-in for Minecraft's Feature: places itself in the world at a context's origin. The codec of
 * its configuration is taken and not kept, as no configuration is read.
 */
public abstract class Feature<FC> {

    public Feature(Codec<FC> configurationCodec) {
    }

    public abstract boolean place(FeaturePlaceContext<FC> context);
}
