// Stand-in for Fabric API's class: only what Syrifen+ calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** The client starting and ending play on a server, on the client thread. */
public final class ClientPlayConnectionEvents {

    public static final Event<Join> JOIN = new Event<>(ls -> (handler, sender, client) ->
            ls.forEach(l -> l.onPlayReady(handler, sender, client)));

    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (handler, client) ->
            ls.forEach(l -> l.onPlayDisconnect(handler, client)));

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ClientPacketListener handler, Minecraft client);
    }
}
