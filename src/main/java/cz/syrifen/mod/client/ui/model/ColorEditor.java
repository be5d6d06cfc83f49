package cz.syrifen.mod.client.ui.model;

import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.ColorMath;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.Palette;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pure rules behind the in-menu colour editing: what a channel can be set to,
 * reading a value back into editable numbers, writing it out again, and
 * recognising whether a tint already is a given palette.
 *
 * Tints are sparse: a channel set to the item's own default colour is stored
 * as unset rather than as an override.
 */
public final class ColorEditor {
    /** Brand accent colour. */
    public static final int BRAND_ORANGE = 0xF2945A;

    /** Colour used for a channel whose item declares no default of its own. */
    public static final int FALLBACK = 0xFFFFFF;

    /**
     * Three 1–3 digit numbers split by one space, comma or semicolon, with optional surrounding
     * whitespace, e.g. " 12, 34 ;56 ". The pattern admits up to 999, so the range is checked
     * separately.
     */
    private static final Pattern TRIPLE =
            Pattern.compile("^\\s*(\\d{1,3})\\s*[ ,;]\\s*(\\d{1,3})\\s*[ ,;]\\s*(\\d{1,3})\\s*$");

    /** One editable component of a colour. */
    public enum Part {
        RED, GREEN, BLUE, HUE, SATURATION, VALUE
    }

    private ColorEditor() {
    }

    // ── Parsing ───────────────────────────────────────────────────────

    /** Accept a hex code or an {@code r g b} triple (spaces, comma or semicolon separated). */
    public static OptionalInt parse(String text) {
        if (text == null) {
            return OptionalInt.empty();
        }

        int hex = ColorMath.parseHex(text);
        // A negative result means the hex parse failed. Text that matches the triple form is
        // always read as a triple, even when the hex parser would also accept it.
        if (hex >= 0 && !TRIPLE.matcher(text).matches()) {
            return OptionalInt.of(hex);
        }

        Matcher triple = TRIPLE.matcher(text);
        if (!triple.matches()) {
            return OptionalInt.empty();
        }

        int[] parts = new int[3];
        for (int i = 0; i < 3; i++) {
            parts[i] = Integer.parseInt(triple.group(i + 1));
            // Any component over 255 rejects the whole input rather than clamping; "256 0 0" gives
            // empty.
            if (parts[i] > 255) {
                return OptionalInt.empty();
            }
        }

        return OptionalInt.of(ColorMath.rgb(parts[0], parts[1], parts[2]));
    }

    // ── Channels ──────────────────────────────────────────────────────

    public static List<ColorChannel> channels(CosmeticDefinition definition) {
        List<ColorChannel> result = new ArrayList<>();
        // The order follows ColorChannel's declaration order, not the definition's.
        for (ColorChannel channel : ColorChannel.values()) {
            if (definition.offers(channel)) {
                result.add(channel);
            }
        }
        return result;
    }

    /** What a channel reads as right now: the user's choice if there is one, else the item's default, else the fallback. */
    public static int colorOf(CosmeticDefinition definition, Tint tint, ColorChannel channel) {
        return tint.resolve(channel, definition.defaultColor(channel, FALLBACK));
    }

    /**
     * Set a channel to a given colour.
     * <p>
     * The item's own default colour never becomes an override; it is
     * represented by having no override at all.
     */
    public static Tint withColor(CosmeticDefinition definition, Tint tint, ColorChannel channel, int rgb) {
        if (!definition.offers(channel)) {
            return tint;
        }

        // Bits above the low 24 are dropped: 0xFF123456 → 0x123456.
        int clean = rgb & 0xFFFFFF;
        // This compares against the declared colours only, not FALLBACK, so a channel without a
        // declared default keeps even a white choice as an override. -1 stands for unset.
        Integer base = definition.colors().get(channel);
        return tint.with(channel, base != null && base == clean ? Tint.DEFAULT : clean);
    }

    /** Apply a whole palette to the channels the item offers; colours equal to the item's defaults stay unset. */
    public static Tint withPalette(CosmeticDefinition definition, Palette palette) {
        Tint tint = Tint.NONE;

        for (ColorChannel channel : channels(definition)) {
            Integer rgb = palette.colors().get(channel);
            if (rgb != null) {
                tint = withColor(definition, tint, channel, rgb);
            }
        }

        return tint;
    }

    /** Whether this tint currently is the given palette. */
    public static boolean matches(CosmeticDefinition definition, Tint tint, Palette palette) {
        // Both sides go through withColor, so an override equal to the default and an unset
        // channel compare as equal.
        return withPalette(definition, palette).equals(normalize(definition, tint));
    }

    /** Drop override entries that resolve to the item's own default, so equality means "looks the same". */
    public static Tint normalize(CosmeticDefinition definition, Tint tint) {
        Tint result = Tint.NONE;

        for (ColorChannel channel : channels(definition)) {
            int chosen = tint.get(channel);
            if (chosen != Tint.DEFAULT) {
                result = withColor(definition, result, channel, chosen);
            }
        }

        return result;
    }

    /** A random tint over every channel the item offers. */
    public static Tint random(CosmeticDefinition definition, Random random) {
        int[] triple = ColorMath.randomTriple(random);
        Tint tint = Tint.NONE;

        for (ColorChannel channel : channels(definition)) {
            // The channel's ordinal indexes the random array, so every offered channel's ordinal
            // must be below that array's length.
            tint = withColor(definition, tint, channel, triple[channel.ordinal()]);
        }

        return tint;
    }

    // ── Components ────────────────────────────────────────────────────

    /** Read one component: RGB 0–255, or hue/saturation/brightness as 0–359 and 0–100. */
    public static int read(int rgb, Part part) {
        ColorMath.Hsv hsv = ColorMath.toHsv(rgb);

        return switch (part) {
            case RED -> ColorMath.red(rgb);
            case GREEN -> ColorMath.green(rgb);
            case BLUE -> ColorMath.blue(rgb);
            // Rounding can turn 359.6 into 360, which wraps to 0 and stays inside 0–359.
            case HUE -> (int) Math.round(hsv.h()) % 360;
            // Saturation and value are fractions from 0 to 1, scaled to percent, so 0.5 → 50.
            case SATURATION -> (int) Math.round(hsv.s() * 100);
            case VALUE -> (int) Math.round(hsv.v() * 100);
        };
    }

    public static int max(Part part) {
        return switch (part) {
            case RED, GREEN, BLUE -> 255;
            case HUE -> 359;
            case SATURATION, VALUE -> 100;
        };
    }

    /** Write one component, returning the new colour. */
    public static int write(int rgb, ColorMath.Hsv hsv, Part part, int value) {
        return switch (part) {
            case RED -> ColorMath.rgb(clamp(value, 255), ColorMath.green(rgb), ColorMath.blue(rgb));
            case GREEN -> ColorMath.rgb(ColorMath.red(rgb), clamp(value, 255), ColorMath.blue(rgb));
            case BLUE -> ColorMath.rgb(ColorMath.red(rgb), ColorMath.green(rgb), clamp(value, 255));
            case HUE -> ColorMath.fromHsv(clamp(value, 359), hsv.s(), hsv.v());
            case SATURATION -> ColorMath.fromHsv(hsv.h(), clamp(value, 100) / 100.0, hsv.v());
            case VALUE -> ColorMath.fromHsv(hsv.h(), hsv.s(), clamp(value, 100) / 100.0);
        };
    }

    private static int clamp(int value, int max) {
        // Values outside 0..max are pinned to the nearest end, never rejected.
        return Math.max(0, Math.min(max, value));
    }
}
