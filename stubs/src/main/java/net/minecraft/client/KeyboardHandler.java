// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client;

/** The keyboard's side of the client; the stand-in's clipboard lives in memory. */
public class KeyboardHandler {

    private String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text;
    }
}
