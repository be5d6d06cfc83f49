package cz.syrifen.mod.core;

import java.util.Locale;

/**
 * A place on the body a cosmetic can be worn in, and the body part it follows.
 */
public enum Slot {

    /** On the head. */
    HAT("hat", Anchor.HEAD),

    /** On the face. */
    FACE("face", Anchor.HEAD),

    /** On the back. */
    BACK("back", Anchor.BODY),

    /** A hood around the head. */
    HOOD("hood", Anchor.HEAD),

    /** A cape hanging from the body. */
    CAPE("cape", Anchor.BODY);

    /**
     * The body part a slot's cosmetic moves with.
     */
    public enum Anchor {
        HEAD,
        BODY
    }

    /**
     * The declaration order of the constants is their ordinal order. LoadoutValidator uses it to
     * break budget ties, so reordering them changes which cosmetic is removed.
     */
    private final String id;
    private final Anchor anchor;

    Slot(String id, Anchor anchor) {
        this.id = id;
        this.anchor = anchor;
    }

    /** The identifier used in definitions and loadouts, e.g. "hat" or "face". */
    public String id() {
        return id;
    }

    /** The body part this slot is drawn relative to. */
    public Anchor anchor() {
        return anchor;
    }

    /** Looks a slot up by its identifier; {@code null} when there is none. */
    public static Slot byId(String raw) {
        if (raw == null) {
            return null;
        }
        // Normalised the same way as Rarity.byId: case and surrounding whitespace are ignored.
        String needle = raw.strip().toLowerCase(Locale.ROOT);
        for (Slot slot : values()) {
            if (slot.id.equals(needle)) {
                return slot;
            }
        }
        return null;
    }
}
