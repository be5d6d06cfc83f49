package cz.syrifen.mod.net;

import cz.syrifen.mod.core.LoadoutCodec;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * What another player now wears, as the relay stored it; empty bytes mean forget that player.
 *
 * <p>Wire: the player's UUID, then the bytes through {@link LoadoutCodec#WIRE_BYTES}; trailing
 * bytes are skipped.
 */
public record LoadoutBroadcastPayload(UUID player, byte[] loadout) implements CustomPacketPayload {

	public static final Type<LoadoutBroadcastPayload> TYPE =
		new Type<>(RelayProtocol.channel("loadout_broadcast"));

	public static final StreamCodec<ByteBuf, LoadoutBroadcastPayload> CODEC =
		StreamCodec.of(
			(buf, payload) -> {
				UUIDUtil.STREAM_CODEC.encode(buf, payload.player);
				LoadoutCodec.WIRE_BYTES.encode(buf, payload.loadout);
			},
			buf -> {
				LoadoutBroadcastPayload payload =
					new LoadoutBroadcastPayload(UUIDUtil.STREAM_CODEC.decode(buf), LoadoutCodec.WIRE_BYTES.decode(buf));
				Wire.skipRest(buf);
				return payload;
			});

	public LoadoutBroadcastPayload {
		loadout = loadout == null ? new byte[0] : loadout;
	}

	@Override
	public Type<LoadoutBroadcastPayload> type() {
		return TYPE;
	}
}
