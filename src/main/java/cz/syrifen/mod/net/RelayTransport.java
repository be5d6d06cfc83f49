package cz.syrifen.mod.net;

import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Where {@link RelayServer} sends a packet, kept apart from the game so the relay itself never
 * needs one running.
 */
public interface RelayTransport {

	void send(UUID to, CustomPacketPayload payload);

	/** Whether {@code to} is close enough to {@code from} to be sent its emotes. Defaults to yes. */
	default boolean near(UUID from, UUID to) {
		// With this default, a transport without positions sends emotes to every capable peer.
		return true;
	}
}
