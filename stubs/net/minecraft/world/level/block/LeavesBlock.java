package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Stand-in for Minecraft's LeavesBlock: a solid block with the property PERSISTENT.
 */
public class LeavesBlock extends Block {

    public static final BooleanProperty PERSISTENT = new BooleanProperty("persistent");

    public LeavesBlock(String name) {
        super(name, Kind.SOLID, PERSISTENT);
    }
}
