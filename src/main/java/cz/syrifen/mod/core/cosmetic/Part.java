package cz.syrifen.mod.core.cosmetic;

import java.util.List;

/** One named model part with an optional parent reference. */
public record Part(
        String name,
        String parent,
        Vec3 pivot,
        Vec3 rotation,
        List<Cube> cubes,
        List<Quad> quads) {
    public Part {
        // Immutable copies; a null list or a null element throws.
        cubes = List.copyOf(cubes);
        quads = List.copyOf(quads);
    }
}
