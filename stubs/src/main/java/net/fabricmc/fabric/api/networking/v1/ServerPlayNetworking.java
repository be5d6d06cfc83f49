// Stand-in for Fabric API's class: only what Syrifen+ calls, plus the receiver look-up of the stand-in server.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's receivers of payloads from players, and sending to a player. */
public final class ServerPlayNetworking {

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** @return false when the channel has a receiver already */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Stand-in only: the receiver of a channel, or null. */
    public static PlayPayloadHandler<?> receiver(Identifier channel) {
        return RECEIVERS.get(channel);
    }

    /** True when the player's client registered the channel as clientbound. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player.canReceive(type.id());
    }

    /** @throws IllegalArgumentException when the channel has no clientbound codec */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.send(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /** Runs on the server thread. */
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }
}
