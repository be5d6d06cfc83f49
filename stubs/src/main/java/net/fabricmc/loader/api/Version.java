// Stand-in for Fabric Loader's interface: only what Syrifen+ calls.
package net.fabricmc.loader.api;

public interface Version {

    String getFriendlyString();
}
