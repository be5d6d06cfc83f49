package cz.syrifen.mod.client.ui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Geometry of the wardrobe library tab body: the search row, category chips, item grid and
 * description panel. {@link FlowLayout} wraps the chips so every label shows in full. The info
 * panel is shown only when the grid left over beside it still reaches
 * {@link #MIN_GRID_HEIGHT_WITH_INFO}; otherwise the grid keeps all remaining space.
 *
 * @param info {@link Rect#EMPTY} while folded
 */
public record LibraryLayout(Rect searchField, Rect sortButton, Rect favoritesButton,
        List<Rect> chips, Rect grid, Rect info) {

    /** Item grid cell side. */
    public static final int CELL = 34;

    /** Horizontal gap between the top-row fields (search, sort, favorites). */
    public static final int GAP = 2;

    /** Row height of the top fields (search, sort, favorites). */
    public static final int ROW = 16;

    /** Category chip height. */
    public static final int CHIP_HEIGHT = 13;

    /** Height of the info panel while shown. */
    public static final int INFO_HEIGHT = 46;

    /** Smallest item grid height. */
    public static final int MIN_GRID_HEIGHT = 38;

    /** Height the grid must keep for the info panel to show at all. */
    public static final int MIN_GRID_HEIGHT_WITH_INFO = 108;

    /**
     * Computes the body geometry. {@code chipLabels} are the chip texts in display order and
     * {@code textWidth} measures one of them, so the chip block is exactly as tall as the wrapped
     * rows need.
     */
    public static LibraryLayout compute(Rect body, List<String> chipLabels,
            ToIntFunction<String> textWidth) {
        int width = body.width();
        // The sort button takes 40% of the body width, clamped to 48..84. For example, width 300
        // gives 120 and then 84, while width 150 gives 60.
        int sortWidth = Math.min(84, Math.max(48, width * 2 / 5));
        Rect topRow = body.top(ROW);
        // The favourites button is a ROW x ROW square at the right end of the top row. The sort
        // button sits GAP to its left.
        Rect favoritesButton = topRow.right(ROW);
        Rect sortButton = new Rect(
                favoritesButton.x() - GAP - sortWidth, topRow.y(), sortWidth, ROW);
        Rect searchField = new Rect(
                topRow.x(), topRow.y(), Math.max(20, sortButton.x() - GAP - topRow.x()), ROW);
        // The chips start 3 px below the top row.
        int chipsY = body.y() + ROW + 3;
        List<Integer> chipWidths = chipLabels.stream()
                .map(label -> textWidth.applyAsInt(label) + 8).toList();
        FlowLayout.Flow chips = FlowLayout.flow(chipWidths,
                body.x(), chipsY, width, CHIP_HEIGHT, 2, 2);
        int gridTop = chipsY + chips.height() + 3;
        int remaining = body.bottom() - gridTop;
        // Show the info panel only when the grid still reaches its minimum after giving up the
        // panel height plus its 4 px gap.
        boolean showInfo = remaining - (INFO_HEIGHT + 4) >= MIN_GRID_HEIGHT_WITH_INFO;
        // The panel needs remaining >= 108 + 46 + 4 = 158 px. With remaining 150 the panel stays
        // folded and the grid keeps all 150 px.
        Rect info = showInfo
                ? new Rect(body.x(), body.bottom() - INFO_HEIGHT, width, INFO_HEIGHT)
                : Rect.EMPTY;
        int gridBottom = showInfo ? info.y() - 4 : body.bottom();
        // Clamped at zero so the grid height is never negative when the chips eat the whole body.
        Rect grid = new Rect(body.x(), gridTop, width, Math.max(0, gridBottom - gridTop));
        return new LibraryLayout(searchField, sortButton, favoritesButton,
                chips.rects(), grid, info);
    }

    /** Every laid-out rect, for the fit audit and the no-overlap checks. */
    public List<Rect> blocks() {
        // Empty chip rects are left out of the audit list.
        List<Rect> blocks = new ArrayList<>(chips.stream().filter(rect -> !rect.isEmpty()).toList());
        blocks.add(searchField);
        blocks.add(sortButton);
        blocks.add(favoritesButton);
        blocks.add(grid);
        if (!info.isEmpty()) {
            blocks.add(info);
        }
        return blocks;
    }
}
