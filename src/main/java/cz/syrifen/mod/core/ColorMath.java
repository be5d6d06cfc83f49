package cz.syrifen.mod.core;

import java.util.Locale;
import java.util.Random;

/** Colour helpers over 0xRRGGBB values: hex text, components, HSV and random colours. */
public final class ColorMath {

    /** The preset swatches of the colour panel, two rows of twelve. */
    public static final int[] SWATCHES = {
            0xFFFFFF, 0xC8C8C8, 0x8C8C8C, 0x505050, 0x1E1E1E, 0x000000,
            0xE53935, 0xF2945A, 0xFDD835, 0x7CB342, 0x2E7D32, 0x26A69A,
            0x4FC3F7, 0x1E88E5, 0x283593, 0x7E57C2, 0xAB47BC, 0xEC407A,
            0xF8BBD0, 0xFFE0B2, 0xD7A86E, 0x8D6E63, 0x5D4037, 0xB0BEC5
    };

    private ColorMath() {
    }

    /**
     * Reads {@code #RRGGBB} or {@code #RGB}; the {@code #} is optional and surrounding whitespace
     * ignored. Returns 0xRRGGBB, or -1 when the text is not a colour.
     */
    public static int parseHex(String text) {
        if (text == null) {
            return -1;
        }
        String hex = text.strip();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (!hex.matches("[0-9a-fA-F]{3}|[0-9a-fA-F]{6}")) {
            return -1;
        }
        if (hex.length() == 3) {
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        }
        return Integer.parseInt(hex, 16);
    }

    /** "#RRGGBB" in upper case. */
    public static String formatHex(int rgb) {
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    public static int rgb(int r, int g, int b) {
        return (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
    }

    public static int red(int rgb) {
        return rgb >> 16 & 0xFF;
    }

    public static int green(int rgb) {
        return rgb >> 8 & 0xFF;
    }

    public static int blue(int rgb) {
        return rgb & 0xFF;
    }

    /** Hue in degrees 0..360 (exclusive), saturation and value as fractions 0..1. */
    public record Hsv(double h, double s, double v) {
    }

    public static Hsv toHsv(int rgb) {
        double r = red(rgb) / 255.0, g = green(rgb) / 255.0, b = blue(rgb) / 255.0;
        double max = Math.max(r, Math.max(g, b));
        double delta = max - Math.min(r, Math.min(g, b));
        double h = 0;
        if (delta > 0) {
            if (max == r) {
                h = (g - b) / delta;
            } else if (max == g) {
                h = (b - r) / delta + 2;
            } else {
                h = (r - g) / delta + 4;
            }
            h = (h * 60 + 360) % 360;
        }
        return new Hsv(h, max == 0 ? 0 : delta / max, max);
    }

    /** The colour of a hue in degrees (wrapped) and a saturation and value in 0..1 (clamped). */
    public static int fromHsv(double h, double s, double v) {
        h = ((h % 360) + 360) % 360 / 60;
        s = Math.clamp(s, 0, 1);
        v = Math.clamp(v, 0, 1);
        double c = v * s;
        double x = c * (1 - Math.abs(h % 2 - 1));
        double r = 0, g = 0, b = 0;
        switch ((int) h) {
            case 0 -> { r = c; g = x; }
            case 1 -> { r = x; g = c; }
            case 2 -> { g = c; b = x; }
            case 3 -> { g = x; b = c; }
            case 4 -> { r = x; b = c; }
            default -> { r = c; b = x; }
        }
        double m = v - c;
        return rgb((int) Math.round((r + m) * 255), (int) Math.round((g + m) * 255), (int) Math.round((b + m) * 255));
    }

    public static int fromHsv(Hsv hsv) {
        return fromHsv(hsv.h(), hsv.s(), hsv.v());
    }

    /** A pleasant random colour: any hue, fairly saturated and bright. */
    public static int randomColor(Random random) {
        return fromHsv(random.nextDouble() * 360, 0.45 + random.nextDouble() * 0.5, 0.55 + random.nextDouble() * 0.45);
    }

    /** Three random colours that go together, one per channel ordinal: a base hue and two split complements. */
    public static int[] randomTriple(Random random) {
        double hue = random.nextDouble() * 360;
        double s = 0.45 + random.nextDouble() * 0.5;
        double v = 0.55 + random.nextDouble() * 0.45;
        return new int[]{fromHsv(hue, s, v), fromHsv(hue + 150, s * 0.8, v * 0.9), fromHsv(hue + 210, s, Math.min(1, v + 0.2))};
    }
}
