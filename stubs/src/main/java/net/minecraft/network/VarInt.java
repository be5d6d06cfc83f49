// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

/** An int in 1 to 5 bytes, 7 bits each, low bits first; the top bit of a byte says another follows. */
public final class VarInt {

    private VarInt() {
    }

    /** @throws DecoderException when more than 5 bytes are used */
    public static int read(ByteBuf buf) {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i == 5) {
                throw new DecoderException("VarInt too big");
            }
            byte b = buf.readByte();
            value |= (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return buf.writeByte(value);
    }
}
