package cz.syrifen.mod.core.emote;

import java.util.Locale;

/** How a keyframe goes over to the next one. */
public enum Easing {
    LINEAR,
    /** Slow start. */
    EASE_IN,
    /** Slow end. */
    EASE_OUT,
    /** Slow start and end. */
    EASE_IN_OUT,
    /** Holds the value until the next keyframe. */
    STEP;

    /** The progress for {@code k} in 0..1, also 0..1. */
    public float apply(float k) {
        return switch (this) {
            case LINEAR -> k;
            case EASE_IN -> k * k;
            case EASE_OUT -> 1f - (1f - k) * (1f - k);
            case EASE_IN_OUT -> k * k * (3f - 2f * k);
            case STEP -> k < 1f ? 0f : 1f;
        };
    }

    /** Matches the lower-case id only, e.g. "ease_in"; unknown or null ids return null. */
    public static Easing byId(String id) {
        for (Easing easing : values()) {
            if (easing.name().toLowerCase(Locale.ROOT).equals(id)) {
                return easing;
            }
        }
        return null;
    }
}
