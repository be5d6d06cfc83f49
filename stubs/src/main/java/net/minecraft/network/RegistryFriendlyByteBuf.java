// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The buffer play payloads are written to. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
