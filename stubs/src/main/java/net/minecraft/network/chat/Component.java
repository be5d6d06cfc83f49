// Stand-in for the game's interface: only what Syrifen+ calls.
package net.minecraft.network.chat;

import java.util.List;

/** A chat text: its own contents, a style, and the texts appended to it. */
public interface Component extends FormattedText {

    /** A text looked up in the current {@link net.minecraft.locale.Language}, {@code %s} filled with {@code args}. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text with the siblings; an untranslated key stands for itself. */
    String getString();
}
