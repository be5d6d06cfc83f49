// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A payload of a mod channel. */
public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** A channel, named by its id. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
