// Stand-in for Fabric API's interface: only what Syrifen+ calls.
package net.fabricmc.fabric.api.client.rendering.v1;

/** Extra data on a render state, by key. */
public interface FabricRenderState {
}
