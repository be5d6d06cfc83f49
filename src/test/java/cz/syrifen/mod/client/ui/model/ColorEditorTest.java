/*
 * Tests ColorEditor's parsing, its per-part read and write, and its sparse tints, using the
 * bundled top hat. Round trips check that a hex string or an RGB triple parses back to the same
 * colour, and that reading one Part and writing it back moves no colour byte by more than 2, which
 * allows for rounding through HSV. A tint entry of -1 means unset; withPalette and withColor keep
 * only the channels that differ from the hat's own colours, so the hat's own palette gives
 * Tint.NONE.
 */
package cz.syrifen.mod.client.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.ColorMath;
import cz.syrifen.mod.core.Tint;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.Palette;

import java.util.List;
import java.util.OptionalInt;

import org.junit.jupiter.api.Test;

class ColorEditorTest {

    private static final CosmeticDefinition HAT = LibraryTest.BUNDLED.get(LibraryTest.id("top_hat"));

    @Test
    void rgbHsvAndHexRoundTrip() {
        for (int rgb : new int[] {0x3B5BA5, 0xB3263A, 0x000000, 0xFFFFFF, 0x6A8D5A}) {
            assertEquals(OptionalInt.of(rgb), ColorEditor.parse(ColorMath.formatHex(rgb)));
            // Mixes ", " and ";" as separators in one triple.
            String triple = ColorMath.red(rgb) + ", " + ColorMath.green(rgb) + ";" + ColorMath.blue(rgb);
            assertEquals(OptionalInt.of(rgb), ColorEditor.parse(triple));
            ColorMath.Hsv hsv = ColorMath.toHsv(rgb);
            for (ColorEditor.Part part : ColorEditor.Part.values()) {
                // write gets both the colour and its HSV, so HSV parts can be rebuilt from the
                // original values.
                int back = ColorEditor.write(rgb, hsv, part, ColorEditor.read(rgb, part));
                for (int shift = 0; shift < 24; shift += 8) {
                    // Shifts 0, 8 and 16 compare the blue, green and red bytes in turn.
                    assertTrue(Math.abs((back >> shift & 0xFF) - (rgb >> shift & 0xFF)) <= 2, part + " of " + triple);
                }
            }
        }
        ColorMath.Hsv hsv = ColorMath.toHsv(0x3B5BA5);
        // Out of range values are pinned, never rejected.
        assertEquals(0xFF5BA5, ColorEditor.write(0x3B5BA5, hsv, ColorEditor.Part.RED, 300));
        // A value of -5 is pinned to 0, which gives black whatever the hue.
        assertEquals(0x000000, ColorEditor.write(0x3B5BA5, hsv, ColorEditor.Part.VALUE, -5));
        assertEquals(359, ColorEditor.max(ColorEditor.Part.HUE));
        // Hue 360 gives pure red, the same as hue 0.
        assertEquals(0xFF0000, ColorMath.fromHsv(360, 1, 1));
    }

    @Test
    void palettesAndColoursStaySparse() {
        Palette classic = HAT.palettes().get(0);
        Palette snow = HAT.palettes().get(1);
        assertEquals(List.of(ColorChannel.PRIMARY, ColorChannel.SECONDARY), ColorEditor.channels(HAT));

        // Classic is the hat's own colours, so applying it sets nothing.
        assertEquals(Tint.NONE, ColorEditor.withPalette(HAT, classic));
        Tint snowy = ColorEditor.withPalette(HAT, snow);
        assertEquals(new Tint(0xE8E8EE, 0x4C9BFF, -1), snowy);
        assertTrue(ColorEditor.matches(HAT, snowy, snow));
        // Setting primary to the hat's own colour still matches the classic palette.
        assertTrue(ColorEditor.matches(HAT, new Tint(0x2B2B33, -1, -1), classic));
        assertFalse(ColorEditor.matches(HAT, Tint.NONE, snow));

        // The top byte of 0xFF2B2B33 is set, yet it still counts as the hat's own primary, so the
        // entry is dropped and, with secondary already cleared, the tint is NONE.
        assertEquals(Tint.NONE, ColorEditor.withColor(HAT, snowy.with(ColorChannel.SECONDARY, -1), ColorChannel.PRIMARY, 0xFF2B2B33));
        // The hat has no accent channel, so setting one leaves the tint as it was.
        assertEquals(snowy, ColorEditor.withColor(HAT, snowy, ColorChannel.ACCENT, 0x123456));
        assertEquals(0xE8E8EE, ColorEditor.colorOf(HAT, snowy, ColorChannel.PRIMARY));
        assertEquals(0xB3263A, ColorEditor.colorOf(HAT, Tint.NONE, ColorChannel.SECONDARY));
        // A channel the hat lacks falls back to FALLBACK.
        assertEquals(ColorEditor.FALLBACK, ColorEditor.colorOf(HAT, Tint.NONE, ColorChannel.ACCENT));
    }

    @Test
    void parseRefusesWhatIsNoColour() {
        // Refused: null, empty, five hex digits, non-hex digits, a component of 256, two or four
        // numbers, and an empty field.
        for (String bad : new String[] {null, "", "#12345", "#GGGGGG", "256 0 0", "1,2", "1 2 3 4", "1,,2,3"}) {
            assertEquals(OptionalInt.empty(), ColorEditor.parse(bad), String.valueOf(bad));
        }
        // A lone three-digit number is read as short hex after trimming: 1, 2 and 3 become 0x11,
        // 0x22 and 0x33.
        assertEquals(OptionalInt.of(0x112233), ColorEditor.parse(" 123 "));
        // Three decimal numbers: 12, 34 and 56 are 0x0C, 0x22 and 0x38.
        assertEquals(OptionalInt.of(0x0C2238), ColorEditor.parse("12;34;56"));
        assertEquals(OptionalInt.of(0xFFAA00), ColorEditor.parse("#fa0"));
    }
}
