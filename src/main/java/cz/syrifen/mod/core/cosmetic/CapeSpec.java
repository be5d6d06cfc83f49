package cz.syrifen.mod.core.cosmetic;

import java.util.Locale;

/** The cape-only settings of a cosmetic in the slot cape. */
public record CapeSpec(Physics physics) {

    /** The spec of a cape file without a {@code cape} object. */
    public static final CapeSpec VANILLA = new CapeSpec(Physics.VANILLA);

    /** How the cape swings. */
    public enum Physics {
        /** The game's own cape movement. */
        VANILLA;

        /** Matches the lower-case id, e.g. "vanilla"; unknown or null ids return null. */
        public static Physics byId(String id) {
            for (Physics physics : values()) {
                if (physics.name().toLowerCase(Locale.ROOT).equals(id)) {
                    return physics;
                }
            }
            return null;
        }
    }
}
