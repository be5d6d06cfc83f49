// Stand-in for Fabric Loader's interface: only what Syrifen+ calls.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

/** Where a mod was loaded from: its jar, or the folder holding its {@code fabric.mod.json}. */
public interface ModOrigin {

    List<Path> getPaths();
}
