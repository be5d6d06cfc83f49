// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Receives the characters of a {@link FormattedCharSequence}; false stops the walk. */
@FunctionalInterface
public interface FormattedCharSink {

    boolean accept(int index, Style style, int codePoint);
}
