// Stand-in for Fabric Loader's interface: only what Syrifen+ calls.
package net.fabricmc.api;

/** A {@code client} entrypoint, run on the client after the {@code main} ones. */
public interface ClientModInitializer {

    void onInitializeClient();
}
