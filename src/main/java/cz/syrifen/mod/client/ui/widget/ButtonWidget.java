/*
 * Draws a button whose skin state is worked out again each frame from the enabled condition, hover
 * and a press flag, and runs its action on a left click. mouseClicked sets the press flag and runs
 * the action at once, and mouseReleased clears it, so the PRESSED look lasts only between those
 * two calls and only while the cursor stays over the button. The text or glyph color follows the
 * same enabled, accent and on state.
 */
package cz.syrifen.mod.client.ui.widget;

import cz.syrifen.mod.client.ui.draw.Glyph;
import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * A themed, hover/press-aware button with either a text label or a glyph icon,
 * an accent look, a dynamic enabled condition, and an optional "on"/toggled
 * highlight.
 */
public class ButtonWidget extends Widget {

    /**
     * Re-read on every render, so the caption can change without rebuilding the widget; the glyph
     * constructor sets it to an empty string.
     */
    private final Supplier<String> label;
    /**
     * When non-null, render draws this icon instead of the label.
     */
    private final Glyph glyph;
    private final Runnable onClick;

    private boolean accent;
    private BooleanSupplier enabled = () -> true;
    private BooleanSupplier on = () -> false;
    private boolean pressed;

    public ButtonWidget(Supplier<String> label, Runnable onClick) {
        this.label = label;
        this.glyph = null;
        this.onClick = onClick;
    }

    public ButtonWidget(Glyph glyph, Runnable onClick) {
        this.label = () -> "";
        this.glyph = glyph;
        this.onClick = onClick;
    }

    public ButtonWidget accent(boolean value) {
        this.accent = value;
        return this;
    }

    public ButtonWidget enabledWhen(BooleanSupplier condition) {
        this.enabled = condition;
        return this;
    }

    public ButtonWidget onWhen(BooleanSupplier condition) {
        this.on = condition;
        return this;
    }

    /** True when the button is currently enabled. */
    public boolean enabled() {
        return enabled.getAsBoolean();
    }

    @Override
    public void render(ThemedDraw d, int mouseX, int mouseY) {
        if (!visible()) return;
        boolean isEnabled = enabled();
        // Hover needs the button to be enabled, so a disabled button never shows the hover or
        // pressed look.
        boolean hover = isEnabled && bounds.contains(mouseX, mouseY);
        // Disabled wins over pressed, and pressed wins over hover; pressed counts only while still
        // hovered, so pressing and then moving off shows NORMAL.
        Skin.State state = !isEnabled ? Skin.State.DISABLED
                : pressed && hover ? Skin.State.PRESSED
                : hover ? Skin.State.HOVER : Skin.State.NORMAL;
        boolean isOn = on.getAsBoolean();
        // Either the fixed accent flag or a true on condition selects the accent skin.
        Skin.button(d, bounds, state, accent || isOn);

        int color = !isEnabled ? Theme.TEXT_DIM
                : (accent || isOn) ? Theme.TEXT_ON_ACCENT
                : (hover ? Theme.TEXT : Theme.TEXT_SOFT);
        if (glyph != null) {
            d.glyph(glyph, bounds, color);
        } else {
            d.textCentered(label.get(), bounds.inset(2, 0), color);
        }
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Misses and clicks on a disabled button return false, so other widgets can still take the
        // event.
        if (!hit(x, y) || !enabled()) return false;
        if (button != 0) return false;
        // The action fires on press, not on release.
        pressed = true;
        Clicks.click();
        onClick.run();
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        // Reports true only for the release that ends this button's press, wherever the cursor now
        // is.
        boolean was = pressed;
        pressed = false;
        return was;
    }
}
