package cz.syrifen.mod.net;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * An {@link EmotePlayPayload} of another player, passed on by the relay with the sender named.
 *
 * <p>Wire: the player's UUID, {@code kind} as a VarInt, then {@code id} through {@link Wire#ID};
 * trailing bytes are skipped.
 */
public record EmoteBroadcastPayload(UUID player, int kind, String id) implements CustomPacketPayload {

	public static final Type<EmoteBroadcastPayload> TYPE =
		new Type<>(RelayProtocol.channel("emote_broadcast"));

	public static final StreamCodec<ByteBuf, EmoteBroadcastPayload> CODEC =
		StreamCodec.of(
			(buf, payload) -> {
				UUIDUtil.STREAM_CODEC.encode(buf, payload.player);
				VarInt.write(buf, payload.kind);
				Wire.ID.encode(buf, payload.id);
			},
			buf -> {
				EmoteBroadcastPayload payload =
					new EmoteBroadcastPayload(UUIDUtil.STREAM_CODEC.decode(buf), VarInt.read(buf), Wire.ID.decode(buf));
				Wire.skipRest(buf);
				return payload;
			});

	public EmoteBroadcastPayload {
		id = id == null ? "" : id;
	}

	@Override
	public Type<EmoteBroadcastPayload> type() {
		return TYPE;
	}
}
