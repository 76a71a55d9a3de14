package com.mojang.serialization;

/**
 * Stand-in for DataFixerUpper's Codec: only the type, since the stand-in server hands features no
 * configuration to read.
 */
public interface Codec<A> {
}
