/*
 * Minecraft's RandomSource is an interface; here a class.
 */
package net.minecraft.util;

import java.util.Random;

/**
 * Stand-in for Minecraft's RandomSource, handing on to java.util.Random.
 */
public final class RandomSource {

    private final Random random;

    public RandomSource(long seed) {
        this.random = new Random(seed);
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }

    public float nextFloat() {
        return random.nextFloat();
    }
}
