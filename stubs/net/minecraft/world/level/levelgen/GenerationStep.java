package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft's GenerationStep: the one decoration step the mod uses, the first.
 */
public final class GenerationStep {

    private GenerationStep() {
    }

    public enum Decoration {
        RAW_GENERATION
    }
}
