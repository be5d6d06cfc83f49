package cz.syrifen.mod.client.ui.input;

import org.lwjgl.glfw.GLFW;

/**
 * Maps the host's mouse button numbers to the widgets' convention: 0 left, 1 right, 2 middle.
 */
public final class Buttons {
    private Buttons() {
    }

    public static int normalize(int button) {
        // GLFW numbers the buttons the same way; any other button comes through unchanged and the
        // widgets ignore it.
        return switch (button) {
            case GLFW.GLFW_MOUSE_BUTTON_LEFT -> 0;
            case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> 1;
            case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> 2;
            default -> button;
        };
    }
}
