package cz.syrifen.mod.link;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * One text message on a link channel; the channel comes from the codec, not from the wire.
 *
 * <p>Wire: the text as the game writes strings, a VarInt byte length and UTF-8, at most
 * {@value #MAX_LENGTH} characters.
 */
public record TextPayload(CustomPacketPayload.Type<TextPayload> type, String text) implements CustomPacketPayload {

    static final int MAX_LENGTH = 32767;

    private static final StreamCodec<ByteBuf, String> TEXT = ByteBufCodecs.stringUtf8(MAX_LENGTH);

    /** The codec of one channel: what it decodes belongs to {@code type}. */
    static StreamCodec<ByteBuf, TextPayload> codec(CustomPacketPayload.Type<TextPayload> type) {
        return StreamCodec.of((buf, payload) -> TEXT.encode(buf, payload.text),
            buf -> new TextPayload(type, TEXT.decode(buf)));
    }
}
