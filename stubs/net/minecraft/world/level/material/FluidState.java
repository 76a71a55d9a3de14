package net.minecraft.world.level.material;

/**
 * Stand-in for Minecraft's FluidState: whether a block holds no fluid.
 */
public record FluidState(boolean isEmpty) {
}
