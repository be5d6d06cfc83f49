package cz.syrifen.mod.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The sender plays an emote, shows a bubble or stops its emote ({@code RelayProtocol.KIND_*}); a
 * stop carries an empty id.
 *
 * <p>Wire: {@code kind} as a VarInt, then {@code id} through {@link Wire#ID}; trailing bytes are
 * skipped. An unknown kind is read as it is; the relay refuses it.
 */
public record EmotePlayPayload(int kind, String id) implements CustomPacketPayload {

	public static final Type<EmotePlayPayload> TYPE =
		new Type<>(RelayProtocol.channel("emote"));

	public static final StreamCodec<ByteBuf, EmotePlayPayload> CODEC =
		StreamCodec.of(
			(buf, payload) -> {
				VarInt.write(buf, payload.kind);
				Wire.ID.encode(buf, payload.id);
			},
			buf -> {
				EmotePlayPayload payload = new EmotePlayPayload(VarInt.read(buf), Wire.ID.decode(buf));
				Wire.skipRest(buf);
				return payload;
			});

	public EmotePlayPayload {
		id = id == null ? "" : id;
	}

	@Override
	public Type<EmotePlayPayload> type() {
		return TYPE;
	}
}
