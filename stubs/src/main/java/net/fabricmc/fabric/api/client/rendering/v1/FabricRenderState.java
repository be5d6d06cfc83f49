// Stand-in for Fabric API's interface: only what Syrifen+ calls.
package net.fabricmc.fabric.api.client.rendering.v1;

/** Extra data on a render state, by key. */
public interface FabricRenderState {

    /** The value under the key, null when none was set. */
    <T> T getData(RenderStateDataKey<T> key);

    /** Sets the value, null removes it. */
    <T> void setData(RenderStateDataKey<T> key, T value);
}
