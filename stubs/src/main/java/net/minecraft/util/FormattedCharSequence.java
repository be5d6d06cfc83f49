// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of text ready to draw, walked one code point at a time. */
@FunctionalInterface
public interface FormattedCharSequence {

    /** Hands every code point to {@code sink} in order; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    /** The code points of {@code text}, all with {@code style}. */
    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                if (!sink.accept(i, style, text.codePointAt(i))) {
                    return false;
                }
            }
            return true;
        };
    }
}
