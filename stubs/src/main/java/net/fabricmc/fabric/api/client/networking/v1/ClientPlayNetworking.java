// Stand-in for Fabric API's class: only what Syrifen+ calls, plus the receiver look-up of the stand-in client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The client's receivers of payloads from the server, and sending to it. */
public final class ClientPlayNetworking {

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** @return false when the channel has a receiver already */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Stand-in only: the receiver of a channel, or null. */
    public static PlayPayloadHandler<?> receiver(Identifier channel) {
        return RECEIVERS.get(channel);
    }

    /** True while connected to a server that registered the channel as serverbound. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = connection();
        return connection != null && connection.serverAccepts(type.id());
    }

    /** @throws IllegalStateException when not connected; IllegalArgumentException when the channel has no serverbound codec */
    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = connection();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        connection.send(payload.type().id(), PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    private static ClientPacketListener connection() {
        Minecraft client = Minecraft.getInstance();
        return client == null ? null : client.getConnection();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Runs on the client thread. */
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
