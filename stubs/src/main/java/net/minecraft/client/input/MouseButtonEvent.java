// Stand-in for the game's record: only what Syrifen+ calls.
package net.minecraft.client.input;

/** A mouse button press or release at a GUI position; {@code button} is a GLFW button number. */
public record MouseButtonEvent(double x, double y, int button) {
}
