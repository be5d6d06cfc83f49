package cz.syrifen.mod.net;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Wire helpers shared by the payload codecs. */
final class Wire {

	/** An emote id as a UTF-8 string of at most 64 characters. */
	static final StreamCodec<ByteBuf, String> ID = ByteBufCodecs.stringUtf8(64);

	private Wire() {}

	/** Skips whatever follows the fields this version reads. Called after the last field. */
	static void skipRest(ByteBuf buf) {
		// Leaves the buffer fully read, so fields appended by a later version are ignored.
		buf.skipBytes(buf.readableBytes());
	}

	/**
	 * A count read from the wire, refused before anything sizes a collection by it.
	 *
	 * @throws DecoderException when the count is outside {@code 0..max}
	 */
	static int readCount(ByteBuf buf, int max) {
		int count = VarInt.read(buf);
		// VarInt can decode to a negative value, so both bounds are checked. For example, 33 with
		// a max of 32 is refused.
		if (count < 0 || count > max) {
			throw new DecoderException("count " + count + " is not in 0.." + max);
		}
		return count;
	}
}
