package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Stand-in for Minecraft's Biome: only what the stand-in server places, the placed features of each
 * generation step in step order.
 */
public final class Biome {

    public final List<List<ResourceKey<PlacedFeature>>> features = new ArrayList<>();
}
