// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

/** The resources of all packs; the stand-in's one is {@link ClasspathResourceManager}. */
public interface ResourceManager {

    /** The file {@code assets/<namespace>/<path>} of the first pack that has it. */
    Optional<Resource> getResource(Identifier id);

    /**
     * Every file under {@code assets/<namespace>/<folder>/} of every namespace whose id passes
     * {@code filter}, keyed by {@code namespace:<folder>/<rest>} in id order; the first pack wins.
     */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);
}
