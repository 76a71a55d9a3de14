package net.minecraft.world.level.block.state.properties;

/**
 * Stand-in for Minecraft's BooleanProperty: a named true-or-false property of a block.
 */
public record BooleanProperty(String name) {
}
