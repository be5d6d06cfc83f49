// Stand-in for Fabric Loader's interface: only what Syrifen+ calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public interface ModContainer {

    ModMetadata getMetadata();

    ModOrigin getOrigin();

    /** The file or folder at {@code file} (e.g. {@code assets/x/y}) inside the mod's jar or folder. */
    Optional<Path> findPath(String file);
}
