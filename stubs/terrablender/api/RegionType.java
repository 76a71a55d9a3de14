package terrablender.api;

/**
 * Stand-in for TerraBlender's RegionType: the dimension a region adds biomes to.
 */
public enum RegionType {
    OVERWORLD
}
