// Stand-in for the game's record: only what Syrifen+ calls.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** A key press or release; {@code key} is a GLFW key code. */
public record KeyEvent(int key, int scancode, int modifiers) {

    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }

    public boolean isLeft() {
        return key == GLFW.GLFW_KEY_LEFT;
    }

    public boolean isRight() {
        return key == GLFW.GLFW_KEY_RIGHT;
    }

    public boolean isUp() {
        return key == GLFW.GLFW_KEY_UP;
    }

    public boolean isDown() {
        return key == GLFW.GLFW_KEY_DOWN;
    }

    /** Enter, on either keyboard part. */
    public boolean isConfirmation() {
        return key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER;
    }

    /** Enter or space. */
    public boolean isSelection() {
        return isConfirmation() || key == GLFW.GLFW_KEY_SPACE;
    }
}
