package cz.syrifen.mod.client.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of the colour editor. The sliders are only shown when they fit
 * below the hex field inside the area.
 */
public record ColorLayout(
        List<Rect> channels,
        List<Rect> palettes,
        List<Rect> swatches,
        Rect hexField,
        List<Rect> tools,
        Rect modeToggle,
        List<Rect> sliders,
        boolean slidersShown) {
    public static final int CHANNEL_HEIGHT = 16;
    public static final int PALETTE_WIDTH = 24;
    public static final int PALETTE_HEIGHT = 12;
    public static final int HEX_HEIGHT = 16;
    public static final int SLIDER_HEIGHT = 11;
    public static final int TOOL_COUNT = 5;

    /**
     * Lay out the colour tab inside {@code area}.
     *
     * @param channelCount how many channel tabs the item has
     * @param paletteCount how many palettes are declared
     * @param swatchCount  how many swatches the active swatch set shows
     */
    public static ColorLayout compute(Rect area, int channelCount, int paletteCount, int swatchCount) {
        int gap = 2;

        List<Rect> channels = new ArrayList<>();
        // Equal tabs with 2px gaps and the rounding remainder left at the right. Width 100 and 3
        // channels give (100 − 4) / 3 = 32. Zero channels divide by 1 and produce no tabs.
        int channelWidth = (area.width() - (Math.max(1, channelCount) - 1) * gap) / Math.max(1, channelCount);
        for (int i = 0; i < channelCount; i++) {
            channels.add(new Rect(area.x() + i * (channelWidth + gap), area.y(), channelWidth, CHANNEL_HEIGHT));
        }

        // Palettes beside each other; a second row only on a tall enough area
        // with more palettes than fit in one row. The rest are hidden.
        int y = area.y() + CHANNEL_HEIGHT + 3;
        // Adding one gap accounts for the last palette needing none after it: width 100 → 102 / 26
        // = 3 per row.
        int perRow = Math.max(1, (area.width() + gap) / (PALETTE_WIDTH + gap));
        // A second row needs an area at least 170 tall and more palettes than fit in one row.
        int paletteRows = area.height() >= 170 && paletteCount > perRow ? 2 : 1;

        List<Rect> palettes = new ArrayList<>();
        for (int i = 0; i < paletteCount; i++) {
            int row = i / perRow;
            if (row >= paletteRows) {
                // Hidden palettes keep an EMPTY entry so rect indices still line up with palette
                // indices.
                palettes.add(Rect.EMPTY);
                continue;
            }

            palettes.add(new Rect(
                    area.x() + (i % perRow) * (PALETTE_WIDTH + gap), y + row * (PALETTE_HEIGHT + gap),
                    PALETTE_WIDTH, PALETTE_HEIGHT));
        }
        // With no palettes, no vertical space is reserved for them.
        if (paletteCount > 0) {
            y += paletteRows * (PALETTE_HEIGHT + gap) + 1;
        }

        int columns = area.width() >= 132 ? 12 : 8;
        // 1px gaps between swatches, with size clamped to 8–16. Width 200 gives 12 columns of (200
        // − 11) / 12 = 15; width 100 gives 8 of (100 − 7) / 8 = 11.
        int size = Math.max(8, Math.min(16, (area.width() - (columns - 1)) / columns));
        List<Rect> swatches = new ArrayList<>();
        for (int i = 0; i < swatchCount; i++) {
            swatches.add(new Rect(area.x() + (i % columns) * (size + 1), y + (i / columns) * (size + 1), size, size));
        }
        // Ceiling division: 13 swatches in 12 columns take 2 rows.
        y += ((swatchCount + columns - 1) / columns) * (size + 1) + 2;

        // Hex field with the row of tool buttons beside it.
        int toolWidth = Math.max(14, Math.min(22, (area.width() - 56 - TOOL_COUNT * gap) / TOOL_COUNT));
        Rect hexField = new Rect(area.x(), y, Math.max(40, area.width() - TOOL_COUNT * (toolWidth + gap)), HEX_HEIGHT);
        List<Rect> tools = new ArrayList<>();
        for (int i = 0; i < TOOL_COUNT; i++) {
            tools.add(new Rect(hexField.right() + gap + i * (toolWidth + gap), y, toolWidth, HEX_HEIGHT));
        }
        y += HEX_HEIGHT + 3;

        int slidersHeight = 50;
        // 50 covers the 12px toggle plus three 11px sliders starting 14px down at a 12px pitch,
        // which end 49px below y.
        boolean shown = y + slidersHeight <= area.bottom();

        // When hidden, the toggle and all three sliders are EMPTY, but the slider list still has
        // three entries.
        Rect toggle = shown ? new Rect(area.x(), y, Math.min(area.width(), 80), 12) : Rect.EMPTY;
        List<Rect> sliders = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            sliders.add(shown ? new Rect(area.x(), y + 14 + i * 12, area.width(), SLIDER_HEIGHT)
                    : Rect.EMPTY);
        }

        return new ColorLayout(
                List.copyOf(channels), List.copyOf(palettes), List.copyOf(swatches), hexField,
                List.copyOf(tools), toggle, List.copyOf(sliders), shown);
    }

    /** Every visible rectangle: hidden palettes are skipped, sliders only when shown. */
    public List<Rect> blocks() {
        List<Rect> blocks = new ArrayList<>(channels);
        palettes.stream().filter(r -> !r.isEmpty()).forEach(blocks::add);
        blocks.addAll(swatches);
        blocks.add(hexField);
        blocks.addAll(tools);
        if (slidersShown) {
            blocks.add(modeToggle);
            blocks.addAll(sliders);
        }
        return blocks;
    }
}
