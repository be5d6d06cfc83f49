// Stand-in for Fabric API's class: only what Syrifen+ calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** After each client tick (20 a second), on the client thread. */
public final class ClientTickEvents {

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(ls -> client ->
            ls.forEach(l -> l.onEndTick(client)));

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
