package cz.syrifen.mod.client.ui.widget;

import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.model.Rect;

/**
 * Widget for bespoke content that doesn't fit a stock widget. It still owns its
 * bounds/visibility/hit-testing and the shared click sound, and can inspect the
 * mouse button.
 */
public class CustomWidget extends Widget {

    /** Draws the widget; {@code hover} is true while the mouse is over it. */
    @FunctionalInterface
    public interface Painter {
        void paint(ThemedDraw d, Rect area, boolean hover);
    }

    /** Handles a click (left = 0, right = 1); return false to ignore the button. */
    @FunctionalInterface
    public interface Clicker {
        boolean click(int button);
    }

    private final Painter painter;
    private final Clicker clicker;

    public CustomWidget(Painter painter, Clicker clicker) {
        this.painter = painter;
        this.clicker = clicker;
    }

    @Override
    public void render(ThemedDraw d, int mouseX, int mouseY) {
        if (!visible()) return;
        painter.paint(d, bounds, bounds.contains(mouseX, mouseY));
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // The clicker is never asked about middle clicks, and buttons above 2 are rejected on the
        // next line.
        if (!hit(x, y) || button == 2) return false; // middle ignored
        // The click sound plays only when the clicker accepts; returning false leaves the event
        // unconsumed.
        if ((button == 0 || button == 1) && clicker.click(button)) {
            Clicks.click();
            return true;
        }
        return false;
    }
}
