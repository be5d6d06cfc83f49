// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
@FunctionalInterface
public interface RandomSource {

    static RandomSource create() {
        return new Random()::nextInt;
    }

    int nextInt(int bound);
}
