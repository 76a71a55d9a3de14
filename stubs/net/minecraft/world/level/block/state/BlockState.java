package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;

/**
 * Stand-in for Minecraft's BlockState: a block with the values of its properties.
 */
public record BlockState(Block block, Map<BooleanProperty, Boolean> values) {

    public FluidState getFluidState() {
        return new FluidState(block.kind() != Block.Kind.FLUID);
    }

    public boolean isSolid() {
        return block.kind() == Block.Kind.SOLID;
    }

    public boolean isAir() {
        return block.kind() == Block.Kind.AIR;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean hasProperty(BooleanProperty property) {
        return values.containsKey(property);
    }

    /**
     * A missing property is added here; Minecraft throws IllegalArgumentException instead.
     */
    public BlockState setValue(BooleanProperty property, boolean value) {
        Map<BooleanProperty, Boolean> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }
}
