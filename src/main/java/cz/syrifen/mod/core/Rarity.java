package cz.syrifen.mod.core;

import java.util.Locale;

/**
 * The rarity of a cosmetic, each with its identifier and display colour.
 */
public enum Rarity {
    COMMON("common", 0xB8C0CC),
    UNCOMMON("uncommon", 0x56D364),
    RARE("rare", 0x4C9BFF),
    EPIC("epic", 0xB57BFF),
    SPECIAL("special", 0xFF5F36);

    private final String id;
    private final int rgb;

    Rarity(String id, int rgb) {
        this.id = id;
        this.rgb = rgb;
    }

    /** Identifiers of the type "common", "uncommon", "rare", "epic", "special". */
    public String id() {
        return id;
    }

    /** The colour as 0xRRGGBB, without alpha. */
    public int rgb() {
        return rgb;
    }

    /**
     * Looks a rarity up by its identifier, ignoring case and surrounding whitespace. A null or
     * unknown identifier gives the fallback.
     */
    public static Rarity byId(String raw, Rarity fallback) {
        // The fallback is returned as given, and may itself be null.
        if (raw == null) {
            return fallback;
        }
        // Locale.ROOT keeps the lower-casing independent of the user's locale. Only surrounding
        // whitespace is stripped, not inner spaces.
        String needle = raw.strip().toLowerCase(Locale.ROOT);
        for (Rarity rarity : values()) {
            if (rarity.id.equals(needle)) {
                return rarity;
            }
        }
        return fallback;
    }
}
