package cz.syrifen.mod.core;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * The byte form a loadout travels in between players, at most {@value #MAX_BYTES} bytes.
 *
 * <p>Layout: {@code [u8 version = 1] [u8 slot mask, bit = Slot ordinal]}, then per worn slot in
 * slot order {@code [id] [u8 channel mask, bit = ColorChannel ordinal] [3 bytes RGB per set
 * channel]}, then {@code [u8 emote mask, bit = place 0..7]} and per set place {@code [id]}. An id
 * is {@code [u8 length] [UTF-8 "namespace:path"]}. Nothing may follow. The same loadout always
 * gives the same bytes.
 */
public final class LoadoutCodec {

    /** The most bytes an encoded loadout may have; receivers refuse more. */
    public static final int MAX_BYTES = 512;

    private static final int VERSION = 1;

    /** Encoded loadout bytes on the wire: a VarInt length of 0..{@value #MAX_BYTES}, then the bytes. */
    public static final StreamCodec<ByteBuf, byte[]> WIRE_BYTES = StreamCodec.of(
            (buf, bytes) -> {
                VarInt.write(buf, bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                int length = VarInt.read(buf);
                // Refused before anything is allocated, so a forged length costs nothing.
                if (length < 0 || length > MAX_BYTES) {
                    throw new DecoderException("loadout of " + length + " bytes is not in 0.." + MAX_BYTES);
                }
                byte[] bytes = new byte[length];
                buf.readBytes(bytes);
                return bytes;
            });

    private LoadoutCodec() {
    }

    /** A decoding result: the loadout, or why the bytes could not be read. */
    public record Decoded(Loadout loadout, String error) {

        public boolean ok() {
            return error == null;
        }
    }

    /** The loadout's bytes; empty when they would exceed {@value #MAX_BYTES} or an id 255 bytes. */
    public static Optional<byte[]> tryEncode(Loadout loadout) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(VERSION);
        int slots = 0;
        for (Slot slot : loadout.items().keySet()) {
            slots |= 1 << slot.ordinal();
        }
        out.write(slots);
        for (WornItem item : loadout.items().values()) {
            if (!writeId(out, item.id())) {
                return Optional.empty();
            }
            int channels = 0;
            for (ColorChannel channel : ColorChannel.values()) {
                if (item.tint().get(channel) != Tint.DEFAULT) {
                    channels |= 1 << channel.ordinal();
                }
            }
            out.write(channels);
            for (ColorChannel channel : ColorChannel.values()) {
                int rgb = item.tint().get(channel);
                if (rgb != Tint.DEFAULT) {
                    out.write(ColorMath.red(rgb));
                    out.write(ColorMath.green(rgb));
                    out.write(ColorMath.blue(rgb));
                }
            }
        }
        int places = 0;
        for (int i = 0; i < Loadout.EMOTE_PLACES; i++) {
            if (!loadout.emotes().get(i).equals(Loadout.NO_EMOTE)) {
                places |= 1 << i;
            }
        }
        out.write(places);
        for (Identifier emote : loadout.emotes()) {
            if (!emote.equals(Loadout.NO_EMOTE) && !writeId(out, emote)) {
                return Optional.empty();
            }
        }
        return out.size() > MAX_BYTES ? Optional.empty() : Optional.of(out.toByteArray());
    }

    private static boolean writeId(ByteArrayOutputStream out, Identifier id) {
        byte[] text = id.toString().getBytes(StandardCharsets.UTF_8);
        if (text.length > 255) {
            return false;
        }
        out.write(text.length);
        out.writeBytes(text);
        return true;
    }

    /** Reads foreign bytes; never throws. */
    public static Decoded decode(byte[] bytes) {
        try {
            ByteBuffer in = ByteBuffer.wrap(bytes);
            int version = in.get() & 0xFF;
            if (version != VERSION) {
                return failed("unknown version " + version);
            }
            int slots = in.get() & 0xFF;
            if (slots >> Slot.values().length != 0) {
                return failed("unknown slot in mask " + slots);
            }
            Map<Slot, WornItem> items = new EnumMap<>(Slot.class);
            for (Slot slot : Slot.values()) {
                if ((slots & 1 << slot.ordinal()) == 0) {
                    continue;
                }
                Identifier id = readId(in);
                int channels = in.get() & 0xFF;
                if (channels >> ColorChannel.values().length != 0) {
                    return failed("unknown colour channel in mask " + channels);
                }
                Tint tint = Tint.NONE;
                for (ColorChannel channel : ColorChannel.values()) {
                    if ((channels & 1 << channel.ordinal()) != 0) {
                        tint = tint.with(channel, ColorMath.rgb(in.get(), in.get(), in.get()));
                    }
                }
                items.put(slot, new WornItem(id, tint));
            }
            int places = in.get() & 0xFF;
            List<Identifier> emotes = new ArrayList<>();
            for (int i = 0; i < Loadout.EMOTE_PLACES; i++) {
                emotes.add((places & 1 << i) != 0 ? readId(in) : null);
            }
            if (in.hasRemaining()) {
                return failed(in.remaining() + " bytes too many");
            }
            return new Decoded(new Loadout(items, emotes), null);
        } catch (BufferUnderflowException e) {
            return failed("cut short");
        } catch (IllegalArgumentException e) {
            return failed("bad id: " + e.getMessage());
        }
    }

    private static Identifier readId(ByteBuffer in) {
        byte[] text = new byte[in.get() & 0xFF];
        in.get(text);
        // tryParse: the game's parse throws its own exception type, not IllegalArgumentException.
        Identifier id = Identifier.tryParse(new String(text, StandardCharsets.UTF_8));
        if (id == null) {
            throw new IllegalArgumentException(new String(text, StandardCharsets.UTF_8));
        }
        return id;
    }

    private static Decoded failed(String error) {
        return new Decoded(Loadout.EMPTY, error);
    }
}
