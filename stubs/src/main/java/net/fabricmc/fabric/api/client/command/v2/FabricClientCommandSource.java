// Stand-in for Fabric API's interface: only what Syrifen+ calls.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

/** Who runs a client command: the local player, answered in their chat. */
public interface FabricClientCommandSource {

    void sendFeedback(Component message);

    void sendError(Component message);
}
