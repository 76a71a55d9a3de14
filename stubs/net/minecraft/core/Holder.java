package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's Holder: a registered value together with its key.
 */
public record Holder<T>(ResourceKey<T> key, T value) {

    public boolean is(ResourceKey<T> other) {
        return key.equals(other);
    }
}
