// Stand-in for the game's class: only what Syrifen+ calls, plus the stand-in client's screen handling.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The in-game view. The stand-in keeps the open screen, sized to the GUI of {@link #WIDTH} x
 * {@link #HEIGHT}, ticks it and paints it into an image with the pointer at {@link #mouseX},
 * {@link #mouseY}.
 */
public class Gui {

    public static final int WIDTH = 480;
    public static final int HEIGHT = 270;

    /** Stand-in only: where the pointer is, in GUI pixels. */
    public double mouseX;
    public double mouseY;
    private Screen screen;

    /** The open screen, or null in the game. */
    public Screen screen() {
        return screen;
    }

    /** Stand-in only, for {@code Minecraft.setScreen}: the old screen is removed, the new one sized (built the first time). */
    public void setScreen(Screen next) {
        if (screen != null && screen != next) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(WIDTH, HEIGHT);
        }
    }

    /** Stand-in only: the open screen's tick, once a client tick. */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
    }

    /** Stand-in only: a frame, black for the world, then the open screen's background and contents. */
    public GuiGraphicsExtractor paint(ResourceManager resources) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(WIDTH, HEIGHT, resources);
        graphics.fill(0, 0, WIDTH, HEIGHT, 0xFF000000);
        if (screen != null) {
            int x = (int) mouseX;
            int y = (int) mouseY;
            screen.extractBackground(graphics, x, y, 0);
            screen.extractRenderState(graphics, x, y, 0);
        }
        return graphics;
    }
}
