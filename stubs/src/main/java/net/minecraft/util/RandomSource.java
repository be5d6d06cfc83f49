// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.util;

/** A source of random numbers. */
public interface RandomSource {

    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
