/*
 * Draws a chip or a tab whose active look is read from a supplier each frame, and runs its action
 * on a left click inside its visible bounds. It has no enabled state or press tracking, so it
 * takes every left click that hits it and inherits the default release handling.
 */
package cz.syrifen.mod.client.ui.widget;

import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;

import java.util.function.BooleanSupplier;

/**
 * A selector chip/tab with an active state. A {@code tab} is drawn with the tab
 * skin, otherwise with the chip skin.
 */
public class ChipWidget extends Widget {

    private final String label;
    private final boolean tab;
    private final BooleanSupplier active;
    private final Runnable onClick;

    public ChipWidget(String label, boolean tab, BooleanSupplier active, Runnable onClick) {
        this.label = label;
        this.tab = tab;
        this.active = active;
        this.onClick = onClick;
    }

    @Override
    public void render(ThemedDraw d, int mouseX, int mouseY) {
        if (!visible()) return;
        boolean isActive = active.getAsBoolean();
        boolean hover = bounds.contains(mouseX, mouseY);
        if (tab) {
            Skin.tab(d, bounds, isActive, hover);
        } else {
            Skin.chip(d, bounds, isActive, hover);
        }
        // An active chip always uses full text color, whatever the hover state; inactive ones
        // brighten on hover.
        int color = isActive ? Theme.TEXT : (hover ? Theme.TEXT_SOFT : Theme.TEXT_MUTED);
        d.textCentered(label, bounds.inset(2, 0), color);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Only the left button (0) is handled; other buttons return false.
        if (!hit(x, y) || button != 0) return false;
        Clicks.click();
        onClick.run();
        return true;
    }
}
