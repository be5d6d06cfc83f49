// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A plain monospace font: every code point is {@link #CHAR_WIDTH} px wide (spacing included) and
 * a line is 9 px high, as the game's. Glyphs are painted with the JDK's monospaced font.
 */
public class Font {

    public static final int CHAR_WIDTH = 6;

    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** The longest start of {@code text} no wider than {@code width}. */
    public String plainSubstrByWidth(String text, int width) {
        int fit = Math.max(0, width / CHAR_WIDTH);
        return text.codePointCount(0, text.length()) <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /**
     * Word-wraps {@code text} to {@code width}: lines break at spaces (the breaking space is
     * dropped) and at line feeds; a word wider than a line is cut.
     */
    public List<FormattedCharSequence> split(FormattedText text, int width) {
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int used = line.codePointCount(0, line.length());
                int needed = word.codePointCount(0, word.length());
                if (used > 0 && used + 1 + needed > perLine) {
                    lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                    line.setLength(0);
                } else if (used > 0) {
                    line.append(' ');
                }
                while (word.codePointCount(0, word.length()) > perLine) {
                    int cut = word.offsetByCodePoints(0, perLine);
                    lines.add(FormattedCharSequence.forward(word.substring(0, cut), Style.EMPTY));
                    word = word.substring(cut);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return lines;
    }

    /** Paints {@code text} with its top-left at {@code x, y}; the shadow is a darker copy 1 px down-right. */
    void draw(Graphics2D g, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) {
            draw(g, text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, false);
        }
        g.setFont(AWT);
        g.setColor(new Color(argb, true));
        int cx = x;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            g.drawString(new String(Character.toChars(text.codePointAt(i))), cx, y + 7);
            cx += CHAR_WIDTH;
        }
    }
}
