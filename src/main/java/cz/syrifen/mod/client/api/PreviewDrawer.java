package cz.syrifen.mod.client.api;

import cz.syrifen.mod.core.Loadout;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Draws a wardrobe preview of a given loadout.
 */
public interface PreviewDrawer {

    /**
     * Ignores every argument and draws nothing. Used as Preview's default, so the drawer starts
     * out non-null.
     */
    PreviewDrawer NONE = (g, x, y, w, h, loadout, rotY, rotX, zoom,
                          demoEmote, demoStartNanos) -> {
    };

    /**
     * Draws a model prepared for {@code loadout} inside the given area, turned by
     * {@code rotY} and {@code rotX} and scaled by {@code zoom}. {@code demoEmote},
     * when set, plays on the model from {@code demoStartNanos}.
     */
    void draw(GuiGraphicsExtractor g, int x, int y, int w, int h, Loadout loadout,
              float rotY, float rotX, float zoom,
              Identifier demoEmote, long demoStartNanos);
}
