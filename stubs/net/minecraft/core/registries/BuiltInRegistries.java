package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Stand-in for Minecraft's BuiltInRegistries: the feature registry alone.
 */
public final class BuiltInRegistries {

    public static final Registry<Feature<?>> FEATURE = new Registry<>();

    private BuiltInRegistries() {
    }
}
