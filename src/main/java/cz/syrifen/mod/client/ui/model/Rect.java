package cz.syrifen.mod.client.ui.model;

/**
 * An integer screen rectangle: {@code x, y} is the top-left corner, {@code right()} and
 * {@code bottom()} are exclusive. A side of zero or less makes it empty; empty rects contain no
 * point. Sizes are kept as given, so callers clamp where they need to.
 */
public record Rect(int x, int y, int width, int height) {

    public static final Rect EMPTY = new Rect(0, 0, 0, 0);

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    public int centerX() {
        return x + width / 2;
    }

    public int centerY() {
        return y + height / 2;
    }

    /** Half-open: the left and top edges are inside, the right and bottom edges are not. */
    public boolean contains(double px, double py) {
        return !isEmpty() && px >= x && px < right() && py >= y && py < bottom();
    }

    /** Shrinks by {@code n} on every side; a negative {@code n} grows the rect. */
    public Rect inset(int n) {
        return inset(n, n);
    }

    /** Shrinks by {@code dx} left and right and by {@code dy} top and bottom. */
    public Rect inset(int dx, int dy) {
        return new Rect(x + dx, y + dy, width - 2 * dx, height - 2 * dy);
    }

    /** The top strip of height {@code h}. */
    public Rect top(int h) {
        return new Rect(x, y, width, h);
    }

    /** The bottom strip of height {@code h}. */
    public Rect bottom(int h) {
        return new Rect(x, bottom() - h, width, h);
    }

    /** The left strip of width {@code w}. */
    public Rect left(int w) {
        return new Rect(x, y, w, height);
    }

    /** The right strip of width {@code w}. */
    public Rect right(int w) {
        return new Rect(right() - w, y, w, height);
    }

    /** Everything but the right {@code n} px. */
    public Rect beforeRight(int n) {
        return new Rect(x, y, width - n, height);
    }

    /** Everything but the left {@code n} px. */
    public Rect afterLeft(int n) {
        return new Rect(x + n, y, width - n, height);
    }

    /** Everything but the bottom {@code n} px. */
    public Rect aboveBottom(int n) {
        return new Rect(x, y, width, height - n);
    }

    public Rect withWidth(int w) {
        return new Rect(x, y, w, height);
    }

    public Rect withHeight(int h) {
        return new Rect(x, y, width, h);
    }
}
