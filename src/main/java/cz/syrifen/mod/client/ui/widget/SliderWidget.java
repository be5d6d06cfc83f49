/*
 * Maps an integer range onto a horizontal track placed between an optional label band and a
 * right-aligned value readout. The value is never stored here: render reads it through the
 * supplier and every change goes out through onChange, so the knob moves only once the owner's
 * supplier returns the new value. A left click starts a drag and sets the value from the cursor x,
 * mouseDragged keeps doing so until mouseReleased, and the wheel moves it by step through nudge.
 */
package cz.syrifen.mod.client.ui.widget;

import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.model.Rect;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

/**
 * A draggable, scroll-adjustable value slider with an optional label and a
 * right-aligned live value readout. The displayed value and its on-change are
 * supplied dynamically.
 */
public class SliderWidget extends Widget {

    private static final int LABEL_WIDTH = 14;
    private static final int VALUE_WIDTH = 24;

    private final Supplier<String> label;
    private final int min;
    private final int max;
    private final IntSupplier value;
    private final IntConsumer onChange;
    private final Supplier<String> valueText;
    /**
     * Null selects the plain track with an accent fill up to the current value.
     */
    private IntUnaryOperator trackColor;
    private boolean dragging;
    private boolean labelShown = true;
    private int step = 1;

    public SliderWidget(Supplier<String> label, int min, int max, IntSupplier value,
                        IntConsumer onChange, Supplier<String> valueText) {
        this.label = label;
        this.min = min;
        // Keeps max above min so that max - min is never zero; for example min 5 and max 5 becomes
        // max 6.
        this.max = Math.max(min + 1, max);
        this.value = value;
        this.onChange = onChange;
        this.valueText = valueText;
    }

    /** Paints the track as a per-value color gradient instead of the plain track. */
    public SliderWidget trackColor(IntUnaryOperator colorAt) {
        this.trackColor = colorAt;
        return this;
    }

    /** Sets how far one wheel step moves the value. */
    public SliderWidget step(int step) {
        this.step = step;
        return this;
    }

    /** Shows or hides the leading label band. */
    public SliderWidget labelShown(boolean shown) {
        this.labelShown = shown;
        return this;
    }

    private Rect track() {
        int left = labelShown ? LABEL_WIDTH : 0;
        // The track starts after the label band, leaves VALUE_WIDTH on the right and is inset 2 px
        // top and bottom; with the label shown and a width of 100 it starts 14 px in and is 62 px
        // wide.
        return new Rect(bounds.x() + left, bounds.y() + 2,
                Math.max(8, bounds.width() - left - VALUE_WIDTH), Math.max(4, bounds.height() - 4));
    }

    @Override
    public void render(ThemedDraw d, int mouseX, int mouseY) {
        if (!visible()) return;
        Rect track = track();
        boolean hover = bounds.contains(mouseX, mouseY) || dragging;

        if (labelShown) {
            d.textIn(label.get(), new Rect(bounds.x(), bounds.y(), LABEL_WIDTH, bounds.height()), Theme.TEXT_MUTED);
        }

        // Track well.
        d.fill(track, Theme.BG_DEEP);
        Rect inner = track.inset(1);
        if (trackColor != null) {
            d.gradientBar(inner, trackColor);
        } else {
            d.fill(inner, Theme.RAISED);
            // The fill width is proportional to the value; an inner width of 60 at fraction 0.5
            // fills 30 px.
            int filled = (int) Math.round(inner.width() * fraction());
            d.fill(inner.x(), inner.y(), filled, inner.height(), Theme.ACCENT_DARK);
        }

        // Draggable knob with an outline.
        int handleX = track.x() + 1 + (int) Math.round((track.width() - 4) * fraction());
        Rect handle = new Rect(handleX, bounds.y(), 3, bounds.height());
        d.fill(handle, hover ? Theme.TEXT : Theme.TEXT_SOFT);
        d.border(handle, 0xFF000000);

        d.textRight(valueText.get(), new Rect(bounds.right() - VALUE_WIDTH + 2, bounds.y(), VALUE_WIDTH - 2, bounds.height()), Theme.TEXT_SOFT);
    }

    private double fraction() {
        // Clamped to 0..1, so an out-of-range value draws at the nearest end.
        return Math.max(0, Math.min(1, (double) (value.getAsInt() - min) / (max - min)));
    }

    private void setFromMouse(double x) {
        Rect track = track();
        // Reverses the knob mapping: a track at x 14 with width 62 and a cursor at 45 gives t = 29
        // / 58 = 0.5, which for a range of 0..100 is 50.
        double t = (x - track.x() - 2.0) / Math.max(1, track.width() - 4);
        onChange.accept(min + (int) Math.round(Math.max(0, Math.min(1, t)) * (max - min)));
    }

    /** Steps the value, clamped to the range. */
    public void nudge(int steps) {
        // Moves by steps times step and clamps to the range without snapping to a step grid; value
        // 98 with step 5 and one step up gives 100.
        onChange.accept(Math.max(min, Math.min(max, value.getAsInt() + steps * step)));
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (!hit(x, y) || button != 0) return false;
        // The value jumps to the click point at once, before any drag.
        dragging = true;
        setFromMouse(x);
        return true;
    }

    @Override
    public boolean mouseDragged(double x, double y, int button) {
        // Only a drag that began on this slider is followed, even after the cursor leaves the
        // bounds.
        if (!dragging) return false;
        setFromMouse(x);
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        boolean was = dragging;
        dragging = false;
        return was;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double amount) {
        if (!hit(x, y)) return false;
        // Only the sign is used: a positive amount moves one step up, and any other amount moves
        // one step down.
        nudge(amount > 0 ? 1 : -1);
        return true;
    }
}
