package cz.syrifen.mod.client.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Left-to-right, top-down packing of tabs or chips into a bounded number of
 * rows. Overflow becomes further rows, then hidden ({@link Rect#EMPTY}),
 * rather than a button overlapping its neighbour.
 */
public final class FlowLayout {
    private FlowLayout() {
    }

    /** Item rects in input order and the total height of the rows used. */
    public record Flow(List<Rect> rects, int height) {
    }

    /**
     * Positions for items of the given widths, in order. Widths are clamped to
     * the row width; items that fall beyond {@code maxRows} rows come back as
     * {@link Rect#EMPTY}.
     */
    public static Flow flow(
            List<Integer> widths, int originX, int originY, int rowWidth,
            int rowHeight, int gap, int maxRows) {
        List<Rect> rects = new ArrayList<>();
        int x = 0;
        int row = 0;

        for (int itemWidth : widths) {
            // Widths are clamped to 1..rowWidth, so an oversized item fills one row by itself
            // instead of overflowing.
            int w = Math.max(1, Math.min(itemWidth, rowWidth));

            // The x > 0 check means the first item of a row is always placed, however wide.
            if (x > 0 && x + w > rowWidth) {
                row++;
                x = 0;
            }

            // Once the row limit is passed, every later item is hidden as well.
            if (row >= maxRows) {
                rects.add(Rect.EMPTY);
                continue;
            }

            rects.add(new Rect(originX + x, originY + row * (rowHeight + gap), w, rowHeight));
            x += w + gap;
        }

        // row can run past maxRows, hence the min. Two 13px rows with gap 2 give 28; no visible
        // items give 0.
        int rows = rects.stream().anyMatch(r -> !r.isEmpty()) ? Math.min(maxRows, row + 1) : 0;
        return new Flow(rects, rows == 0 ? 0 : rows * rowHeight + (rows - 1) * gap);
    }
}
