// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.VarInt;

public final class ByteBufCodecs {

    private ByteBufCodecs() {
    }

    /**
     * A string as the game writes it: VarInt byte length, then UTF-8. At most {@code maxLength}
     * chars, and at most three bytes a char on the wire.
     */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        int maxBytes = maxLength * 3;
        return StreamCodec.of((buf, value) -> {
            if (value.length() > maxLength) {
                throw new EncoderException("String too long: " + value.length() + " > " + maxLength);
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            VarInt.write(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = VarInt.read(buf);
            if (length < 0 || length > maxBytes || length > buf.readableBytes()) {
                throw new DecoderException("Bad string length " + length);
            }
            String value = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
            if (value.length() > maxLength) {
                throw new DecoderException("String too long: " + value.length() + " > " + maxLength);
            }
            return value;
        });
    }
}
