// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {

    T decode(I buf);
}
