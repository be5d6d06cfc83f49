package cz.syrifen.mod.client.ui.model;

/**
 * Pure geometry of the wardrobe grid and its scrolling, kept apart from the
 * widget.
 */
public final class GridMetrics {
    private final int width;
    private final int height;
    private final int cell;
    private final int gap;
    private final int count;
    private final int columns;

    public GridMetrics(int width, int height, int cell, int gap, int count) {
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        this.cell = Math.max(1, cell);
        this.gap = Math.max(0, gap);
        this.count = Math.max(0, count);
        // Width 100, cell 34, gap 2 gives 102 / 36 = 2 columns. There is always at least one, even
        // when too narrow.
        this.columns = Math.max(1, (this.width + this.gap) / (this.cell + this.gap));
    }

    public int columns() {
        return columns;
    }

    public int rows() {
        return (count + columns - 1) / columns;
    }

    public int stride() {
        return cell + gap;
    }

    public int contentHeight() {
        // No trailing gap: 3 rows at stride 36 give 106.
        return rows() == 0 ? 0 : rows() * stride() - gap;
    }

    public int maxScroll() {
        return Math.max(0, contentHeight() - height);
    }

    public int clampScroll(int scroll) {
        return Math.max(0, Math.min(maxScroll(), scroll));
    }

    /** Horizontal margin that centres the grid. */
    public int leftMargin() {
        int used = columns * stride() - gap;
        // Width 100 with 2 columns of 70 used gives a margin of 15.
        return Math.max(0, (width - used) / 2);
    }

    /** Index under a pointer in screen coordinates, or -1 for the margins, the gaps and the empty tail. */
    public int indexAt(double px, double py, int scroll) {
        // px and py are measured from the grid's own top-left, since they are compared with width
        // and height.
        double x = px - leftMargin();
        double y = py + scroll;
        // Points above or below the viewport are rejected even when scrolled content continues
        // there.
        if (x < 0 || py < 0 || px >= width || py >= height) {
            return -1;
        }

        int column = (int) (x / stride());
        int row = (int) (y / stride());
        // Points in the gap to the right of or below a cell hit nothing.
        if (column >= columns || x - column * stride() >= cell || y - row * stride() >= cell) {
            return -1;
        }

        int index = row * columns + column;
        return index < count ? index : -1;
    }

    public int cellX(int index) {
        return leftMargin() + (index % columns) * stride();
    }

    public int cellY(int index, int scroll) {
        // Relative to the viewport top; negative for rows scrolled above it.
        return (index / columns) * stride() - scroll;
    }

    /** Adjust the scroll just enough to put {@code index} on screen. */
    public int scrollToShow(int index, int scroll) {
        if (index < 0 || index >= count) {
            return clampScroll(scroll);
        }

        int top = (index / columns) * stride();
        int bottom = top + cell;

        // The top edge is checked first, so a cell taller than the viewport shows from its top.
        if (top < scroll) {
            return clampScroll(top);
        }
        if (bottom > scroll + height) {
            return clampScroll(bottom - height);
        }
        return clampScroll(scroll);
    }

    /** First row that can intersect the viewport, for culling. */
    public int firstVisibleRow(int scroll) {
        return rows() == 0 ? -1 : Math.max(0, scroll / stride());
    }

    public int lastVisibleRow(int scroll) {
        // Scroll 0, height 100 and stride 36 give (0 + 99) / 36 = row 2, capped at the last row.
        return rows() == 0 ? -1 : Math.min(rows() - 1, (scroll + height - 1) / stride());
    }
}
