package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.client.ui.ScreenQueue;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.input.Buttons;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.widget.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Shared shell for the wardrobe screens.
 *
 * <p>Keeps its own widget list, draws every widget before any tooltip so a tooltip never slips
 * underneath a sibling, and routes all input through one guarded path.
 */
abstract class MenuScreen extends Screen {

    /** Mutable and rebuilt by {@link #init()}; never handed to vanilla's {@code children}. */
    protected final List<Widget> widgets = new ArrayList<>();

    /** The widget that received {@code mouseClicked}; it keeps receiving the drag and the release. */
    private Widget captured;

    /** Set once drawing or input throws; the screen then shows an error and closes — see {@link #guarded}. */
    private boolean failed;

    protected MenuScreen(final Component title) {
        super(title);
    }

    protected <T extends Widget> T add(final T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Adds an {@link EditBox} without vanilla's border, in the theme's text colour. */
    protected EditBox addInput(final EditBox box) {
        box.setBordered(false);
        box.setTextColor(Theme.TEXT);
        // addWidget puts the box in vanilla's children for focus and clicks but not in its
        // renderables, so the owning tab draws it itself.
        addWidget(box);
        return box;
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    @Override
    protected void init() {
        // init runs again on every resize; the old widgets and any capture point at a layout that
        // no longer exists.
        widgets.clear();
        captured = null;
        build();
    }

    /** Lays the screen out. Called on open and on a GUI-scale change, when every widget is recreated. */
    protected abstract void build();

    // ------------------------------------------------------------------
    // Drawing
    // ------------------------------------------------------------------

    /** Backgrounds and non-widget content, in the layer under the widgets. */
    protected abstract void renderContent(ThemedDraw d, int mouseX, int mouseY, float partialTick);

    /** Hover text that belongs to the content area, consulted when no widget has an opinion. */
    protected List<String> tooltipAt(final int mouseX, final int mouseY) {
        return null;
    }

    /** Clicks on the content area that no widget consumed. */
    protected boolean contentClicked(final double x, final double y, final int button, final boolean doubleClick) {
        return false;
    }

    /** Drags on the content area no widget consumed. */
    protected boolean contentDragged(final double x, final double y, final int button, final double dx, final double dy) {
        return false;
    }

    /** Mouse-ups on the content area. */
    protected boolean contentReleased(final double x, final double y, final int button) {
        return false;
    }

    /** Scrolls on the content area no widget consumed. */
    protected boolean contentScrolled(final double x, final double y, final double amount) {
        return false;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // With no world loaded the background is drawn opaque; in a world a translucent overlay is
        // used.
        if (minecraft != null && minecraft.level == null) {
            graphics.fillGradient(0, 0, width, height, Theme.BG, Theme.BG_DEEP);
        } else {
            graphics.fill(0, 0, width, height, Theme.DIM);
        }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Once failed, only the error message is drawn until the queued close runs.
        if (failed) {
            new ThemedDraw(graphics).textCentered(UiText.tr("syrifen.menu.failed"),
                new Rect(0, height / 2 - 6, width, 12), Theme.WARN);
            return;
        }
        try {
            final ThemedDraw d = new ThemedDraw(graphics);
            renderContent(d, mouseX, mouseY, partialTick);
            renderWidgets(d, mouseX, mouseY);

            // Tooltips draw after EVERY widget so none lands underneath a sibling.
            List<String> tip = null;
            // Back to front: the last widget added is drawn on top, so its tooltip wins; the loop
            // stops at the first one.
            for (int i = widgets.size() - 1; i >= 0 && tip == null; i--) {
                tip = widgets.get(i).tooltipAt(mouseX, mouseY);
            }
            if (tip == null) {
                tip = tooltipAt(mouseX, mouseY);
            }
            if (tip != null && !tip.isEmpty()) {
                // The tooltip goes on a new layer above every widget.
                d.nextLayer();
                d.tooltip(tip, mouseX, mouseY);
            }
        } catch (final RuntimeException | LinkageError unexpected) {
            fail(unexpected);
        }
    }

    private void fail(final Throwable error) {
        // The log and the close happen only once, however many later calls also throw.
        if (!failed) {
            failed = true;
            SyrifenMod.LOGGER.error("Syrifen+: the screen {} failed and is closed", getClass().getSimpleName(), error);
            // The close is queued rather than run inside the draw or input call that failed.
            ScreenQueue.later(this::onClose);
        }
    }

    /**
     * Wraps a vanilla override that feeds our widgets.
     *
     * <p>A throw marks the screen failed and counts as handled; once failed, nothing is handled.
     */
    protected final boolean guarded(final BooleanSupplier action) {
        if (failed) {
            return false;
        }
        try {
            return action.getAsBoolean();
        } catch (final RuntimeException | LinkageError unexpected) {
            fail(unexpected);
            // Counting the failed event as handled keeps vanilla from processing it as well.
            return true;
        }
    }

    protected void renderWidgets(final ThemedDraw d, final int mouseX, final int mouseY) {
        for (final Widget widget : widgets) {
            widget.render(d, mouseX, mouseY);
        }
    }

    /** Draws an edit box through vanilla's own pass. */
    protected void drawInput(final GuiGraphicsExtractor graphics, final EditBox box, final int mouseX, final int mouseY, final float partialTick) {
        box.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    // ------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        return guarded(() -> clicked(event, doubleClick));
    }

    private boolean clicked(final MouseButtonEvent event, final boolean doubleClick) {
        // Edit boxes live in the vanilla tree and take their own clicks.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        // Back to front, so the widget drawn on top gets the click first.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            final Widget widget = widgets.get(i);
            if (widget.mouseClicked(event.x(), event.y(), Buttons.normalize(event.button()))) {
                captured = widget;
                return true;
            }
        }
        return contentClicked(event.x(), event.y(), Buttons.normalize(event.button()), doubleClick);
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent event, final double dragX, final double dragY) {
        return guarded(() -> dragged(event, dragX, dragY));
    }

    private boolean dragged(final MouseButtonEvent event, final double dragX, final double dragY) {
        // The captured widget keeps getting drags even after the pointer leaves it.
        if (captured != null && captured.mouseDragged(event.x(), event.y(), Buttons.normalize(event.button()))) {
            return true;
        }
        if (super.mouseDragged(event, dragX, dragY)) {
            return true;
        }
        return contentDragged(event.x(), event.y(), Buttons.normalize(event.button()), dragX, dragY);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        return guarded(() -> released(event));
    }

    private boolean released(final MouseButtonEvent event) {
        final Widget was = captured;
        // Cleared before any widget runs, so a throw during release cannot leave a stale capture.
        captured = null;
        final int button = Buttons.normalize(event.button());
        boolean handled = was != null && was.mouseReleased(event.x(), event.y(), button);
        // Every other widget hears the release too, so none stays pressed.
        for (final Widget widget : widgets) {
            if (widget != was) {
                widget.mouseReleased(event.x(), event.y(), button);
            }
        }
        // contentReleased is called first so the || cannot skip it once a widget has handled the
        // release.
        handled = contentReleased(event.x(), event.y(), button) || handled;
        return handled || super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        return guarded(() -> scrolled(mouseX, mouseY, scrollX, scrollY));
    }

    private boolean scrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        // Back to front: a scroll bar floats over the grid it scrolls.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            // Widgets and content get only the vertical amount; horizontal scroll only reaches
            // vanilla.
            if (widgets.get(i).mouseScrolled(mouseX, mouseY, scrollY)) {
                return true;
            }
        }
        if (contentScrolled(mouseX, mouseY, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** True while a text field owns the keyboard, where Escape belongs to the field. */
    protected boolean typing() {
        return getFocused() instanceof EditBox box && box.isFocused();
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        // The first Escape only unfocuses the field; the next one reaches vanilla and closes the
        // screen.
        if (typing() && event.isEscape()) {
            setFocused(null);
            return true;
        }
        return super.keyPressed(event);
    }

    protected static Rect rectOf(final EditBox box) {
        return new Rect(box.getX(), box.getY(), box.getWidth(), box.getHeight());
    }
}
