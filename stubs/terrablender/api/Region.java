package terrablender.api;

import java.util.function.Consumer;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

/**
 * Stand-in for TerraBlender's Region: a named set of biomes, each with the climate it is placed in,
 * handed to the host's mapper. The weight is not kept: the host blends no regions.
 */
public abstract class Region {

    private final Identifier name;
    private final RegionType type;

    public Region(Identifier name, RegionType type, int weight) {
        this.name = name;
        this.type = type;
    }

    public abstract void addBiomes(
            Registry<Biome> registry,
            Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper);

    protected void addBiome(
            Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper,
            Climate.ParameterPoint point,
            ResourceKey<Biome> biome) {
        mapper.accept(new Pair<>(point, biome));
    }

    public Identifier getName() {
        return name;
    }

    public RegionType getType() {
        return type;
    }
}
