// Stand-in for Fabric API's class: only what Syrifen+ calls, plus the codec look-up the stand-in's connections use.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The codecs of the play payloads of one direction, by channel id. */
public final class PayloadTypeRegistry<B extends RegistryFriendlyByteBuf> {

    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();

    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs =
            new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    /** @throws IllegalArgumentException when the channel has a codec already */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        @SuppressWarnings("unchecked")
        StreamCodec<? super RegistryFriendlyByteBuf, T> c = (StreamCodec<? super RegistryFriendlyByteBuf, T>) codec;
        if (codecs.putIfAbsent(type.id(), c) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered!");
        }
    }

    /** Stand-in only: the channels with a codec. */
    public Set<Identifier> ids() {
        return Set.copyOf(codecs.keySet());
    }

    /** Stand-in only: the payload's bytes. @throws IllegalArgumentException when its channel has no codec */
    @SuppressWarnings("unchecked")
    public byte[] encode(CustomPacketPayload payload) {
        var codec = (StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload>) codec(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return ByteBufUtil.getBytes(buf);
    }

    /**
     * Stand-in only: the payload read from {@code bytes}; bytes left unread are an error, as in the game.
     *
     * @throws IllegalArgumentException when the channel has no codec, or the bytes do not decode
     */
    public CustomPacketPayload decode(Identifier channel, byte[] bytes) {
        var codec = codec(channel);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        try {
            CustomPacketPayload payload = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalArgumentException(buf.readableBytes() + " bytes left after reading " + channel);
            }
            return payload;
        } catch (RuntimeException e) {
            throw e instanceof IllegalArgumentException ? e : new IllegalArgumentException("Could not decode " + channel, e);
        }
    }

    private StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(Identifier channel) {
        var codec = codecs.get(channel);
        if (codec == null) {
            throw new IllegalArgumentException("No codec for channel " + channel);
        }
        return codec;
    }
}
