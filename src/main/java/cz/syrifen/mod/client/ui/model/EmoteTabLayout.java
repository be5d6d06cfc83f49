package cz.syrifen.mod.client.ui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Geometry of the emote tab. The search field and category chips sit above the
 * grid; below it is the detail row with play / assign buttons, and the place
 * strip sits at the bottom.
 */
public record EmoteTabLayout(
        Rect searchField,
        List<Rect> chips,
        Rect grid,
        Rect info,
        Rect playButton,
        Rect assignButton,
        Rect wheelStrip,
        List<Rect> places) {
    public static final int CELL = 34;
    public static final int GAP = 2;
    public static final int PLACE_HEIGHT = 28;
    public static final int INFO_HEIGHT = 20;

    /**
     * @param chipLabels category labels in display order; {@code textWidth}
     *                   measures how wide each chip is
     */
    public static EmoteTabLayout compute(
            Rect area, int placeCount, List<String> chipLabels, ToIntFunction<String> textWidth) {
        Rect search = area.top(16);

        int chipsTop = search.bottom() + 3;
        // Each chip is its label plus 8px padding. Chips sit in at most two 13px rows; the rest
        // come back EMPTY.
        List<Integer> widths = chipLabels.stream().map(label -> textWidth.applyAsInt(label) + 8).toList();
        FlowLayout.Flow flow = FlowLayout.flow(widths, area.x(), chipsTop, area.width(), 13, GAP, 2);

        Rect strip = area.bottom(PLACE_HEIGHT);
        Rect info = new Rect(area.x(), strip.y() - 3 - INFO_HEIGHT, area.width(), INFO_HEIGHT);
        // The grid takes whatever height is left between the chips and the detail row, and shrinks
        // to 0 rather than going negative.
        Rect grid = new Rect(area.x(), chipsTop + flow.height() + 3, area.width(),
                Math.max(0, info.y() - 3 - (chipsTop + flow.height() + 3)));

        // Assign is at most 56 wide and play at most 50, each capped at a third of the row. A
        // 150-wide row gives 50 and 50.
        Rect assign = info.right(Math.min(56, info.width() / 3));
        Rect play = new Rect(assign.x() - GAP - Math.min(50, info.width() / 3), info.y(),
                Math.min(50, info.width() / 3), INFO_HEIGHT);

        List<Rect> places = new ArrayList<>();
        // Strip 300 with 8 places gives (300 − 14) / 8 = 35; never narrower than 8. A count of 0
        // produces no places.
        int placeWidth = Math.max(8, (strip.width() - (placeCount - 1) * GAP) / Math.max(1, placeCount));
        for (int i = 0; i < placeCount; i++) {
            places.add(new Rect(strip.x() + i * (placeWidth + GAP), strip.y(), placeWidth, PLACE_HEIGHT));
        }

        return new EmoteTabLayout(search, flow.rects(), grid, info, play, assign, strip, List.copyOf(places));
    }

    public List<Rect> blocks() {
        // Hidden chips are left out so nothing tests against EMPTY rects.
        List<Rect> blocks = new ArrayList<>(chips.stream().filter(r -> !r.isEmpty()).toList());
        blocks.add(searchField);
        blocks.add(grid);
        // The label area of the detail row ends one gap before the play button.
        blocks.add(info.withWidth(Math.max(0, playButton.x() - GAP - info.x())));
        blocks.add(playButton);
        blocks.add(assignButton);
        blocks.addAll(places);
        return blocks;
    }
}
