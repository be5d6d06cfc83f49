package cz.syrifen.mod.core;

/**
 * The colours a player chose for a cosmetic, one per channel.
 *
 * <p>{@code -1} means "the designed colour"; any other value is an 0xRRGGBB colour.
 */
public record Tint(int primary, int secondary, int accent) {

    /** The value meaning the channel is not tinted. */
    public static final int DEFAULT = -1;

    /** No channel tinted. */
    public static final Tint NONE = new Tint(DEFAULT, DEFAULT, DEFAULT);

    /**
     * Negative values become {@link #DEFAULT}; others are masked to 24 bits.
     */
    public Tint {
        // Because of this, with() given any negative colour yields DEFAULT, and equals compares
        // the cleaned values.
        primary = clean(primary);
        secondary = clean(secondary);
        accent = clean(accent);
    }

    private static int clean(int value) {
        // Example: 0x7F336699 becomes 0x336699. An ARGB value with the top alpha bit set, such as
        // 0xFF336699, is negative and so becomes DEFAULT.
        return value < 0 ? DEFAULT : value & 0xFFFFFF;
    }

    /** The value set for the given channel. */
    public int get(ColorChannel channel) {
        return switch (channel) {
            case PRIMARY -> primary;
            case SECONDARY -> secondary;
            case ACCENT -> accent;
        };
    }

    /** A copy with the given channel replaced. */
    public Tint with(ColorChannel channel, int color) {
        return switch (channel) {
            case PRIMARY -> new Tint(color, secondary, accent);
            case SECONDARY -> new Tint(primary, color, accent);
            case ACCENT -> new Tint(primary, secondary, color);
        };
    }

    /**
     * The colour the channel is actually drawn in: the chosen one, or the given default when the
     * channel is not tinted.
     */
    public int resolve(ColorChannel channel, int defaultRgb) {
        int color = get(channel);
        // The default is masked too, so the result is always a 24-bit colour.
        return color == DEFAULT ? defaultRgb & 0xFFFFFF : color;
    }

    public boolean isDefault() {
        return primary == DEFAULT && secondary == DEFAULT && accent == DEFAULT;
    }
}
