// Stand-in for Fabric Loader's interface: only what Syrifen+ calls.
package net.fabricmc.api;

/** A {@code main} entrypoint, run on client and server. */
public interface ModInitializer {

    void onInitialize();
}
