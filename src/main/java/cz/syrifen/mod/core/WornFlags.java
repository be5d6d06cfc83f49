package cz.syrifen.mod.core;

/** The vanilla equipment that can hide cosmetics: a helmet on the head, an elytra on the back. */
public record WornFlags(boolean helmet, boolean elytra) {

    /** Neither worn. */
    public static final WornFlags NONE = new WornFlags(false, false);
}
