package net.minecraft.core;

/**
 * Stand-in for Minecraft's BlockPos: a block's x, y and z.
 */
public class BlockPos {

    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /**
     * A position whose y can be moved.
     */
    public static class MutableBlockPos extends BlockPos {

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos setY(int y) {
            this.y = y;
            return this;
        }
    }
}
