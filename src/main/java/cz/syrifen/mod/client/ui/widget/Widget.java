package cz.syrifen.mod.client.ui.widget;

import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.model.Rect;

import java.util.List;
import java.util.function.Supplier;

/**
 * Base class for a renderable, interactive control with absolute bounds. A widget
 * owns its geometry, visibility and its local event handling.
 *
 * <p>Event methods return {@code true} when the widget consumed the event. The
 * default implementations consume nothing, so a widget overrides only the events
 * it actually handles.
 */
public abstract class Widget {

    /**
     * An empty rect until at() is called, so the widget is invisible and unhittable until then.
     */
    protected Rect bounds = Rect.EMPTY;
    protected boolean visible = true;
    private Supplier<List<String>> tooltip;

    /**
     * This returns Widget, so subclass-specific setters must be chained before at().
     */
    public Widget at(Rect rect) {
        this.bounds = rect;
        return this;
    }

    public Widget tooltip(Supplier<List<String>> text) {
        this.tooltip = text;
        return this;
    }

    public Rect bounds() {
        return bounds;
    }

    public boolean visible() {
        return visible && !bounds.isEmpty();
    }

    public Widget visible(boolean value) {
        this.visible = value;
        return this;
    }

    /**
     * Goes through visible(), so subclass overrides such as the scrollbar's also gate hits.
     */
    public boolean hit(double x, double y) {
        return visible() && bounds.contains(x, y);
    }

    /** Paints the widget at its bounds. {@code mouseX/mouseY} drive hover state. */
    public abstract void render(ThemedDraw d, int mouseX, int mouseY);

    public boolean mouseClicked(double x, double y, int button) {
        return false;
    }

    public boolean mouseDragged(double x, double y, int button) {
        return false;
    }

    public boolean mouseReleased(double x, double y, int button) {
        return false;
    }

    public boolean mouseScrolled(double x, double y, double amount) {
        return false;
    }

    /**
     * The tooltip to show when hovering this widget at the given point, or null
     * for none. Default implementation shows the supplied tooltip over the bounds.
     */
    public List<String> tooltipAt(int mouseX, int mouseY) {
        // The supplier runs only while the point hits the widget; the result is null when there is
        // no tooltip.
        return tooltip != null && hit(mouseX, mouseY) ? tooltip.get() : null;
    }
}
