package cz.syrifen.mod.core;

/**
 * What happens to cosmetics on the head while a helmet is worn. Stored by name in the config and
 * cycled in declaration order by the settings screen.
 */
public enum HelmetRule {

    /** The hat is hidden, and so is every piece whose rules ask to hide with a helmet. */
    HIDE_HAT,

    /** Only pieces whose rules ask to hide with a helmet are hidden; the hat stays. */
    FOLLOW_RULES,

    /** A helmet hides nothing. */
    SHOW_ALL
}
