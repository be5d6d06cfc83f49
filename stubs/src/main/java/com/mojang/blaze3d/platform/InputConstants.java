// Stand-in for the game's class: only what Syrifen+ calls.
package com.mojang.blaze3d.platform;

/** Input kinds; key codes are GLFW's. */
public final class InputConstants {

    /** What a key code counts: a key by its symbol. */
    public enum Type {
        KEYSYM
    }

    private InputConstants() {
    }
}
