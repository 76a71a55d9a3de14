package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for Minecraft's Block: a named kind of block that is air, a fluid, solid or not solid.
 */
public class Block {

    public static final int UPDATE_CLIENTS = 2;

    public enum Kind {
        AIR,
        FLUID,
        SOLID,
        NON_SOLID
    }

    private final String name;
    private final Kind kind;
    private final BlockState defaultState;

    /**
     * Minecraft builds blocks from BlockBehaviour.Properties; here a name and kind decide
     * behaviour, and each property starts false.
     */
    public Block(String name, Kind kind, BooleanProperty... properties) {
        this.name = name;
        this.kind = kind;

        Map<BooleanProperty, Boolean> values = new LinkedHashMap<>();
        for (BooleanProperty property : properties) {
            values.put(property, false);
        }
        this.defaultState = new BlockState(this, values);
    }

    public Kind kind() {
        return kind;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
