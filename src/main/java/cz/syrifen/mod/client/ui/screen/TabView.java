package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.model.Rect;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;

/**
 * One body view of {@link WardrobeScreen}. Each view registers the widgets for its
 * content area and paints the rest itself. The defaults mean a view only
 * implements what it actually uses.
 */
interface TabView {

    /** Registers this view's widgets for {@code area}. */
    void build(WardrobeScreen screen, Rect area);

    /** Paints the non-widget content of this view. */
    void render(ThemedDraw draw, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    /** Tooltip for {@code mouseX}/{@code mouseY}, or null. */
    default List<String> tooltipAt(int mouseX, int mouseY) {
        // Null means this view adds no tooltip at that point.
        return null;
    }

    /** Raw click. Return true to consume the event. */
    default boolean clicked(double mouseX, double mouseY, int button, boolean doubleClick) {
        return false;
    }

    /**
     * Return true to consume the scroll. False passes it on to the player preview.
     */
    default boolean scrolled(double mouseX, double mouseY, double deltaY) {
        return false;
    }

    /**
     * Return true to consume the drag. False lets the preview rotate the model instead.
     */
    default boolean dragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /**
     * The preview is always told about the release, even when this returns true.
     */
    default boolean released(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Raw key event. Return true to consume it. */
    default boolean key(KeyEvent event) {
        return false;
    }

    /** Called when the synced data changed, before the widgets are rebuilt. */
    default void refresh() {
    }

    /** The footer hint of this view. */
    String hint();
}
