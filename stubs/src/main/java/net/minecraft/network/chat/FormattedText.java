// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.network.chat;

/** A piece of text; the stand-in's is plain, without styles. */
public interface FormattedText {

    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
