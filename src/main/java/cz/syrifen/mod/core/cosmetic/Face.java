/*
 * Names the six cube faces, each with a lower-case id, so byId("north") finds NORTH while "North"
 * or null returns null.
 */
package cz.syrifen.mod.core.cosmetic;

import java.util.Locale;

/** The six faces of a cube. */
public enum Face {
    NORTH,
    SOUTH,
    EAST,
    WEST,
    UP,
    DOWN;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Face byId(String id) {
        for (Face face : values()) {
            if (face.id().equals(id)) {
                return face;
            }
        }
        return null;
    }
}
