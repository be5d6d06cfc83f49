/*
 * Tests LoadoutCodec's binary form. tryEncode returns the bytes, or an empty Optional when they
 * would pass 512. decode reports failure through Decoded.ok() and error() and does not throw.
 * WIRE_BYTES is the length-prefixed stream codec, and it refuses anything over 512 bytes on read.
 */
package cz.syrifen.mod.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.network.VarInt;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class LoadoutCodecTest {

    /**
     * Covers a tinted piece, a piece from another namespace and emotes with gaps; Arrays.asList is
     * used because List.of rejects null elements.
     */
    private static final Loadout DRESSED = new Loadout(Map.of(
            Slot.HAT, new WornItem(Identifier.fromNamespaceAndPath("syrifen", "top_hat"), new Tint(0xF2945A, -1, 0x000001)),
            Slot.CAPE, new WornItem(Identifier.fromNamespaceAndPath("other", "capes/red"), Tint.NONE)),
            Arrays.asList(null, Identifier.fromNamespaceAndPath("syrifen", "wave"), null, null, null, null, null,
                    Identifier.fromNamespaceAndPath("syrifen", "bow")));

    @Test
    void aLoadoutTravelsAsTheSameBytesAndComesBackEqual() {
        byte[] bytes = LoadoutCodec.tryEncode(DRESSED).orElseThrow();
        // A loadout rebuilt from the same parts encodes to identical bytes, so the output depends
        // only on the contents and not on the map or list instance.
        assertArrayEquals(bytes, LoadoutCodec.tryEncode(new Loadout(DRESSED.items(), DRESSED.emotes())).orElseThrow());
        LoadoutCodec.Decoded decoded = LoadoutCodec.decode(bytes);
        assertTrue(decoded.ok(), decoded.error());
        assertEquals(DRESSED, decoded.loadout());

        // The empty loadout is a few bytes, not nothing: empty bytes mean "forget" on the wire.
        byte[] empty = LoadoutCodec.tryEncode(Loadout.EMPTY).orElseThrow();
        assertTrue(empty.length > 0);
        // Encoding and then decoding the empty loadout gives it back unchanged.
        assertEquals(Loadout.EMPTY, LoadoutCodec.decode(empty).loadout());
    }

    @Test
    void nothingOver512BytesIsEncodedOrRead() {
        Loadout seven = Loadout.EMPTY;
        for (int i = 0; i < 7; i++) {
            seven = seven.withEmote(i, Identifier.fromNamespaceAndPath("syrifen", "e".repeat(60) + i));
        }
        // 3 mask bytes, 7 emotes of 1 + 69 bytes, a hat of 1 + 17 + 1 bytes: exactly 512.
        byte[] fits = LoadoutCodec.tryEncode(seven.with(Slot.HAT,
                new WornItem(Identifier.fromNamespaceAndPath("syrifen", "hat456789"), Tint.NONE))).orElseThrow();
        // Each emote id is "syrifen:" plus 61 characters, 69 in all, and "syrifen:hat456789" is 17
        // characters.
        assertEquals(512, fits.length);
        // One more character in the hat id makes 513 bytes, so tryEncode gives up and returns
        // empty.
        assertTrue(LoadoutCodec.tryEncode(seven.with(Slot.HAT,
                new WornItem(Identifier.fromNamespaceAndPath("syrifen", "hat4567890"), Tint.NONE))).isEmpty());

        ByteBuf buf = Unpooled.buffer();
        // Two arrays are written back to back and read back in order; the empty array survives as
        // a length of zero.
        LoadoutCodec.WIRE_BYTES.encode(buf, fits);
        LoadoutCodec.WIRE_BYTES.encode(buf, new byte[0]);
        assertArrayEquals(fits, LoadoutCodec.WIRE_BYTES.decode(buf));
        assertEquals(0, LoadoutCodec.WIRE_BYTES.decode(buf).length);

        ByteBuf forged = Unpooled.buffer();
        // The prefix claims 513 bytes and all 513 follow, so the read fails on the size limit and
        // not for lack of data.
        VarInt.write(forged, 513);
        forged.writeBytes(new byte[513]);
        assertThrows(DecoderException.class, () -> LoadoutCodec.WIRE_BYTES.decode(forged));
    }

    @Test
    void badBytesAreAnErrorNotAThrow() {
        byte[] good = LoadoutCodec.tryEncode(DRESSED).orElseThrow();
        byte[] wrongVersion = good.clone();
        wrongVersion[0] = 2;
        byte[] unknownSlot = {1, (byte) 0x20, 0};
        byte[] unknownChannel = {1, 1, 3, 'a', ':', 'b', 8, 0};
        byte[] badId = {1, 1, 3, 'A', ':', 'b', 0, 0};
        // Arrays.copyOf pads with a zero, so this is a valid encoding with one extra byte, while
        // the last list entry cuts one byte off.
        byte[] trailing = Arrays.copyOf(good, good.length + 1);
        for (byte[] bad : List.of(new byte[0], wrongVersion, unknownSlot, unknownChannel, badId, trailing,
                Arrays.copyOf(good, good.length - 1))) {
            // Every bad array, empty input included, must come back as a failed Decoded with a
            // non-empty error and no exception.
            LoadoutCodec.Decoded decoded = LoadoutCodec.decode(bad);
            assertFalse(decoded.ok(), Arrays.toString(bad));
            assertFalse(decoded.error().isEmpty());
        }
    }
}
