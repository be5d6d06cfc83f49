// Stand-in for Fabric Loader's interface: only what Syrifen+ calls.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {

    Version getVersion();
}
