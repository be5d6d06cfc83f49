package cz.syrifen.mod.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A client's announcement to the relay: the protocol it speaks and its capability bits.
 *
 * <p>Wire: {@code protocol} and {@code capabilities} as VarInts; trailing bytes are skipped.
 */
public record HelloPayload(int protocol, int capabilities) implements CustomPacketPayload {

	public static final Type<HelloPayload> TYPE =
		new Type<>(RelayProtocol.channel("hello"));

	public static final StreamCodec<ByteBuf, HelloPayload> CODEC =
		StreamCodec.of(
			(buf, payload) -> {
				VarInt.write(buf, payload.protocol);
				VarInt.write(buf, payload.capabilities);
			},
			buf -> {
				HelloPayload payload = new HelloPayload(VarInt.read(buf), VarInt.read(buf));
				Wire.skipRest(buf);
				return payload;
			});

	@Override
	public Type<HelloPayload> type() {
		return TYPE;
	}
}
