package cz.syrifen.mod.core.cosmetic;

import java.util.Map;

/** The two supported geometry UV forms. */
public sealed interface CubeUv permits CubeUv.Box, CubeUv.Faces {
    /** Box UV origin: {@code [u, v]}. */
    record Box(float u, float v) implements CubeUv {}

    /** Independent per-face rectangles: {@code {face:[u0,v0,u1,v1]}}. */
    record Faces(Map<Face, UvRect> rects) implements CubeUv {
        /**
         * Immutable copy, so later changes to the caller's map do not reach this UV; Map.copyOf
         * throws on null keys or values.
         */
        public Faces {
            rects = Map.copyOf(rects);
        }
    }
}
