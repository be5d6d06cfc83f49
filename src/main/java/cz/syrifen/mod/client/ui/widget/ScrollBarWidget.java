package cz.syrifen.mod.client.ui.widget;

import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.model.Rect;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

/**
 * A scrollbar widget that drives an externally-owned offset through the
 * {@code scroll}/{@code setScroll} suppliers. The track is fixed and the thumb is
 * {@code trackHeight * viewHeight / (viewHeight + maxScroll)} tall (at least 12).
 * Click-to-jump and thumb-drag both route through {@code moveTo}, which maps the
 * grab point back through that geometry. Visible only while the content overflows.
 */
public class ScrollBarWidget extends Widget {

    private final IntSupplier scroll;
    private final IntSupplier maxScroll;
    private final IntSupplier viewHeight;
    private final IntConsumer setScroll;

    private boolean dragging;
    private double grab;

    public ScrollBarWidget(IntSupplier scroll, IntSupplier maxScroll,
                           IntSupplier viewHeight, IntConsumer setScroll) {
        this.scroll = scroll;
        this.maxScroll = maxScroll;
        this.viewHeight = viewHeight;
        this.setScroll = setScroll;
    }

    @Override
    public boolean visible() {
        // Hiding without overflow also makes hit() fail, so a non-scrollable list ignores clicks
        // here.
        return visible && !bounds.isEmpty() && maxScroll.getAsInt() > 0;
    }

    private Rect thumb() {
        int max = maxScroll.getAsInt();
        int content = viewHeight.getAsInt() + max;
        // The long product avoids int overflow, and max(1, ...) avoids division by zero. Example:
        // track 100, view 200, max 300 gives 100*200/500 = 40 px.
        int height = Math.max(12, (int) ((long) bounds.height() * viewHeight.getAsInt() / Math.max(1, content)));
        // Zero when the thumb is taller than the track, so the thumb then stays at the top.
        int travel = Math.max(0, bounds.height() - height);
        // Example: travel 60, scroll 150, max 300 gives an offset of 30 px.
        int y = bounds.y() + (max == 0 ? 0 : (int) ((long) travel * scroll.getAsInt() / max));
        return new Rect(bounds.x(), y, bounds.width(), height);
    }

    @Override
    public void render(ThemedDraw d, int mouseX, int mouseY) {
        if (!visible()) return;
        d.fill(bounds, Theme.BG_DEEP);
        Rect thumb = thumb();
        boolean hover = thumb.contains(mouseX, mouseY) || dragging;
        d.fill(thumb, hover ? Theme.ACCENT_LIGHT : Theme.ACCENT_DARK);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (!hit(x, y) || button != 0) return false;
        Rect thumb = thumb();
        if (thumb.contains(x, y)) {
            // Keeps the cursor's offset inside the thumb so grabbing it doesn't make it jump.
            grab = y - thumb.y();
        } else {
            grab = thumb.height() / 2.0; // jump, then keep tracking the centred drag
            // grab must be set before moveTo, which subtracts it from the cursor.
            moveTo(y);
        }
        dragging = true;
        return true;
    }

    /** Maps the cursor's grab point back through the thumb geometry to a scroll offset. */
    private void moveTo(double y) {
        Rect thumb = thumb();
        // max(1, ...) prevents division by zero when the thumb fills the whole track.
        int travel = Math.max(1, bounds.height() - thumb.height());
        double t = (y - grab - bounds.y()) / travel;
        // t is clamped to 0..1 before scaling. Example: t 0.5 with max 300 gives 150.
        setScroll.accept((int) Math.round(Math.max(0, Math.min(1, t)) * maxScroll.getAsInt()));
    }

    @Override
    public boolean mouseDragged(double x, double y, int button) {
        // The button is ignored, and drags keep tracking outside the bounds until release.
        if (!dragging) return false;
        moveTo(y);
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // Any release ends the drag; it is consumed only if a drag was active.
        boolean was = dragging;
        dragging = false;
        return was;
    }
}
