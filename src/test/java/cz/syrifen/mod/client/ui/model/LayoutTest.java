/*
 * Checks the layout calculators at several GUI-scaled window sizes. For each size, the panel, slot
 * strip, library, emote tab, wardrobe tab, colour and outfit layouts are computed, and every block
 * must be non-empty, lie inside its container and not overlap any earlier block. A second test
 * checks that cramped areas hide pieces as Rect.EMPTY, and that FlowLayout wraps chips into at
 * most the allowed rows. Text widths are measured as 6 pixels per character.
 */
package cz.syrifen.mod.client.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.ColorMath;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LayoutTest {

    /** GUI sizes of common windows and scales: the smallest window, 854x480 at 2, the stand-in's, 1080p at 3 and 2. */
    private static final int[][] SIZES = {{320, 240}, {427, 240}, {480, 270}, {640, 360}, {960, 540}};
    /**
     * Chip labels used to size the filter rows in the library and emote layouts.
     */
    private static final List<String> CHIPS = List.of("All 5", "Hats 1", "Glasses 1", "Wings 1", "Capes 1", "Hoods 1");

    /**
     * Each block is compared once with every earlier one; the strict comparisons let blocks share
     * an edge, such as one's right equal to the next one's x, without counting as overlap.
     */
    private static void assertFits(String what, Rect outer, List<Rect> blocks) {
        for (int i = 0; i < blocks.size(); i++) {
            Rect r = blocks.get(i);
            assertTrue(!r.isEmpty() && r.x() >= outer.x() && r.y() >= outer.y()
                    && r.right() <= outer.right() && r.bottom() <= outer.bottom(), what + ": " + r + " outside " + outer);
            for (int j = 0; j < i; j++) {
                Rect o = blocks.get(j);
                assertFalse(r.x() < o.right() && o.x() < r.right() && r.y() < o.bottom() && o.y() < r.bottom(),
                        what + ": " + r + " overlaps " + o);
            }
        }
    }

    @Test
    void everyBlockFitsItsPanelWithoutOverlap() {
        for (int[] size : SIZES) {
            String at = size[0] + "x" + size[1];
            PanelLayout panel = PanelLayout.compute(size[0], size[1]);
            assertFits(at + " panel", panel.panel(), panel.blocks());
            assertFits(at + " slots", panel.slotStrip(), panel.slotCells());
            Rect content = panel.content();

            // Six pixels per character stands in for a font's text width.
            assertFits(at + " library", content, LibraryLayout.compute(content, CHIPS, s -> 6 * s.length()).blocks());
            assertFits(at + " emotes", content, EmoteTabLayout.compute(content, 8, CHIPS, s -> 6 * s.length()).blocks());

            WardrobeTabLayout tab = WardrobeTabLayout.compute(content);
            assertFits(at + " wardrobe", content,
                    List.of(tab.nameArea(), tab.takeOffButton(), tab.subTabColors(), tab.subTabOutfits(), tab.work()));
            ColorLayout colors = ColorLayout.compute(tab.work(), 3, 2, ColorMath.SWATCHES.length);
            assertFits(at + " colours", tab.work(), colors.blocks());
            assertFits(at + " outfits", tab.work(), OutfitLayout.compute(tab.work(), 5).blocks());
        }
    }

    @Test
    void narrowAreasFoldOrHideWhatDoesNotFit() {
        // Short areas fold the library's info panel and the colour sliders; hidden pieces are EMPTY.
        LibraryLayout library = LibraryLayout.compute(new Rect(0, 0, 200, 150), CHIPS, s -> 6 * s.length());
        // At 200x150 the library's info panel is folded away.
        assertEquals(Rect.EMPTY, library.info());
        // At 120x60 the sliders are hidden as EMPTY, while the palette list keeps all 9 entries
        // with the last one EMPTY.
        ColorLayout colors = ColorLayout.compute(new Rect(0, 0, 120, 60), 1, 9, 24);
        assertFalse(colors.slidersShown());
        assertEquals(List.of(Rect.EMPTY, Rect.EMPTY, Rect.EMPTY), colors.sliders());
        assertEquals(9, colors.palettes().size());
        assertEquals(Rect.EMPTY, colors.palettes().get(8));

        // Chips past two rows are hidden, and the row height counts only the rows used.
        List<Integer> widths = new ArrayList<>(List.of(60, 60, 60, 60, 60));
        // Chips 60 wide in a width of 130 with 2-pixel gaps: two fit per row (60 + 2 + 60 = 122),
        // the second row starts at y 15 (13 + 2), and the fifth chip is past two rows, so it is
        // EMPTY.
        FlowLayout.Flow flow = FlowLayout.flow(widths, 0, 0, 130, 13, 2, 2);
        assertEquals(List.of(new Rect(0, 0, 60, 13), new Rect(62, 0, 60, 13), new Rect(0, 15, 60, 13),
                new Rect(62, 15, 60, 13), Rect.EMPTY), flow.rects());
        // Two rows of 13 plus one gap of 2 give 28.
        assertEquals(28, flow.height());
        // With no chips there are no rows, so the height is 0.
        assertEquals(0, FlowLayout.flow(List.of(), 0, 0, 100, 13, 2, 2).height());
    }
}
