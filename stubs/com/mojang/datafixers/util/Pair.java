package com.mojang.datafixers.util;

/**
 * Stand-in for DataFixerUpper's Pair: two values.
 */
public record Pair<F, S>(F first, S second) {
}
