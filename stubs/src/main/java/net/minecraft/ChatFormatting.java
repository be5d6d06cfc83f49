// Stand-in for the game's enum: only what Syrifen+ calls.
package net.minecraft;

/** The fixed chat colours. */
public enum ChatFormatting {
    GRAY(0xAAAAAA);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
