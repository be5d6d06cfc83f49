// Stand-in for Fabric API's class: only what Syrifen+ calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {

    /** The client is about to stop, on the client thread. */
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(ls -> client ->
            ls.forEach(l -> l.onClientStopping(client)));

    private ClientLifecycleEvents() {
    }

    @FunctionalInterface
    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
