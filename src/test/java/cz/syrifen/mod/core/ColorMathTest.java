package cz.syrifen.mod.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class ColorMathTest {

    @Test
    void hexTextAndHsvComeBackToTheSameColour() {
        assertEquals(0xF2945A, ColorMath.parseHex("#F2945A"));
        assertEquals(0xF2945A, ColorMath.parseHex(" f2945a "));
        assertEquals(0xFFAA00, ColorMath.parseHex("#fa0"));
        for (String bad : new String[]{"", "#", "#12345", "#GGGGGG", "12 34 56", "#1234567"}) {
            assertTrue(ColorMath.parseHex(bad) < 0, bad);
        }
        assertEquals("#0A0B0C", ColorMath.formatHex(0x0A0B0C));

        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            int rgb = random.nextInt(0x1000000);
            assertEquals(rgb, ColorMath.fromHsv(ColorMath.toHsv(rgb)), ColorMath.formatHex(rgb));
        }
        ColorMath.Hsv orange = ColorMath.toHsv(0xFF8000);
        assertEquals(30, orange.h(), 0.5);
        assertEquals(1, orange.s(), 1e-9);
        assertEquals(0xFF0000, ColorMath.fromHsv(360, 1, 1));
        assertEquals(0x0000FF, ColorMath.fromHsv(240, 1, 1));
    }
}
