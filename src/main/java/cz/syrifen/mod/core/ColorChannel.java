package cz.syrifen.mod.core;

import java.util.Locale;

/** A colour channel of a cosmetic the player can tint. */
public enum ColorChannel {
    PRIMARY,
    SECONDARY,
    ACCENT;

    /** The identifier used in definitions, e.g. "primary". */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Looks a channel up by its id, ignoring case and surrounding whitespace; {@code null} when unknown. */
    public static ColorChannel byId(String raw) {
        if (raw == null) {
            return null;
        }
        String needle = raw.strip().toLowerCase(Locale.ROOT);
        for (ColorChannel channel : values()) {
            if (channel.id().equals(needle)) {
                return channel;
            }
        }
        return null;
    }
}
