package cz.syrifen.mod.core.cosmetic;

import java.util.List;

/** A complete parsed authored model, independent of Minecraft's classes. */
public record Geometry(int textureWidth, int textureHeight, List<Part> parts) {
    public Geometry {
        // Immutable copy; a null list or a null part throws here.
        parts = List.copyOf(parts);
    }

    /** Total authored primitive count (cubes plus quads). */
    public int primitiveCount() {
        int count = 0;
        for (Part part : parts) {
            count += part.cubes().size() + part.quads().size();
        }
        return count;
    }

    /**
     * The first part with that name wins if names repeat; null when none matches.
     */
    public Part part(String name) {
        for (Part part : parts) {
            if (part.name().equals(name)) {
                return part;
            }
        }
        return null;
    }
}
