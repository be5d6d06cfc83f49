/*
 * Holds an authored quad whose vertices are copied into an immutable list.
 */
package cz.syrifen.mod.core.cosmetic;

import java.util.List;

/** An explicit authored quadrilateral. */
public record Quad(String material, boolean doubleSided, List<Vertex> vertices) {
    public Quad {
        vertices = List.copyOf(vertices);
    }
}
