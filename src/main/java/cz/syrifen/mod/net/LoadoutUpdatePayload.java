package cz.syrifen.mod.net;

import cz.syrifen.mod.core.LoadoutCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The sender's own loadout as encoded bytes; empty bytes mean it wears nothing.
 *
 * <p>Wire: the bytes through {@link LoadoutCodec#WIRE_BYTES}; trailing bytes are skipped.
 */
public record LoadoutUpdatePayload(byte[] loadout) implements CustomPacketPayload {

	public static final Type<LoadoutUpdatePayload> TYPE =
		new Type<>(RelayProtocol.channel("loadout"));

	public static final StreamCodec<ByteBuf, LoadoutUpdatePayload> CODEC =
		StreamCodec.of(
			(buf, payload) -> LoadoutCodec.WIRE_BYTES.encode(buf, payload.loadout),
			buf -> {
				LoadoutUpdatePayload payload = new LoadoutUpdatePayload(LoadoutCodec.WIRE_BYTES.decode(buf));
				Wire.skipRest(buf);
				return payload;
			});

	public LoadoutUpdatePayload {
		// The relay reads the length of what it gets; null travels as "wears nothing".
		loadout = loadout == null ? new byte[0] : loadout;
	}

	@Override
	public Type<LoadoutUpdatePayload> type() {
		return TYPE;
	}
}
