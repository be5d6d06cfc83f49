/*
 * Wraps the game's GuiGraphicsExtractor and the client font behind width/height-based drawing
 * helpers. Skin, Thumbs and the screens draw through it. Rectangles, borders, gradients, 7x7
 * glyphs, nine-sliced textures and text all end as graphics.fill, blit or text calls. Text helpers
 * share fit and wrap, which truncate or split strings to a pixel width. tooltip lays out a wrapped
 * box near the cursor and calls back into Skin.tooltip for its background.
 */
package cz.syrifen.mod.client.ui.draw;

import cz.syrifen.mod.client.ui.model.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

public final class ThemedDraw {

    private final GuiGraphicsExtractor graphics;
    private final Font font;

    public ThemedDraw(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
        this.font = Minecraft.getInstance().font;
    }

    public GuiGraphicsExtractor graphics() {
        return graphics;
    }

    public int screenWidth() {
        return graphics.guiWidth();
    }

    public int screenHeight() {
        return graphics.guiHeight();
    }

    public void fill(Rect r, int argb) {
        fill(r.x(), r.y(), r.width(), r.height(), argb);
    }

    /**
     * Converts width/height to the corner pair graphics.fill expects. A zero or negative size
     * draws nothing, which lets callers pass r.width() - 4 on tiny rects without checks.
     */
    public void fill(int x, int y, int width, int height, int argb) {
        if (width > 0 && height > 0) {
            graphics.fill(x, y, x + width, y + height, argb);
        }
    }

    /**
     * Rects under 2 px in either dimension get no border at all. The side strips skip the top and
     * bottom rows so no pixel is painted twice, which matters for translucent colors.
     */
    public void border(Rect r, int argb) {
        if (r.width() < 2 || r.height() < 2) {
            return;
        }
        fill(r.x(), r.y(), r.width(), 1, argb);
        fill(r.x(), r.bottom() - 1, r.width(), 1, argb);
        fill(r.x(), r.y() + 1, 1, r.height() - 2, argb);
        fill(r.right() - 1, r.y() + 1, 1, r.height() - 2, argb);
    }

    /**
     * Draws a 1 px line in 2 px segments whose color and alpha depend on each segment's centre
     * position t across the width.
     */
    public void hairline(int x, int y, int width) {
        if (width <= 0) {
            return;
        }
        int step = 2;
        for (int offset = 0; offset < width; offset += step) {
            double t = (offset + step / 2.0) / width;
            // Alpha ramps up over the first 20% and down over the last 20%. For width 20, the
            // first segment has t = 1/20 = 0.05, so strength is 0.25 and alpha is round(63.75) =
            // 64.
            double strength = t < 0.2 ? t / 0.2 : t > 0.8 ? (1.0 - t) / 0.2 : 1.0;
            // The middle band from 0.42 to 0.58 uses LAKE, flanked by ACCENT_LIGHT out to 0.30 and
            // 0.70, with ACCENT beyond. The width-20 segment at offset 10 has t = 0.55 and gets
            // full-alpha LAKE.
            int color = t > 0.42 && t < 0.58 ? Theme.LAKE : t > 0.30 && t < 0.70 ? Theme.ACCENT_LIGHT : Theme.ACCENT;
            fill(x + offset, y, Math.min(step, width - offset), 1,
                    Theme.withAlpha(color, (int) Math.round(255.0 * strength)));
        }
    }

    public void gradientBar(Rect r, IntUnaryOperator colorAt) {
        // Uses at most 48 bands. A 0-width rect still gets one band, which fill then skips.
        int steps = Math.max(1, Math.min(r.width(), 48));
        for (int i = 0; i < steps; i++) {
            // Band edges come from integer division, so bands tile the rect with no gaps or
            // overlap. For width 100, band 0 spans 0..2 and band 47 spans 97..100.
            int x0 = r.x() + i * r.width() / steps;
            int x1 = r.x() + (i + 1) * r.width() / steps;
            // colorAt receives a position from 0 at the first band to 255 at the last. A single
            // band always gets 0.
            fill(x0, r.y(), x1 - x0, r.height(), colorAt.applyAsInt(steps == 1 ? 0 : i * 255 / (steps - 1)));
        }
    }

    public void swatch(Rect r, int rgb, boolean selected, boolean hover) {
        fill(r, Theme.opaque(rgb));
        border(r, selected ? Theme.TEXT : hover ? Theme.TEXT_MUTED : 0xFF000000);
        if (selected) {
            border(r.inset(1), 0xFF000000);
        }
    }

    public void glyph(Glyph glyph, int x, int y, int scale, int argb) {
        // Draws each row of the 7x7 glyph as horizontal runs of lit cells.
        for (int row = 0; row < 7; row++) {
            int runStart = -1;
            // The column loop runs one past the last column, where lit is forced false, so a run
            // that reaches the right edge is still flushed.
            for (int col = 0; col <= 7; col++) {
                boolean lit = col < 7 && glyph.lit(col, row);
                if (lit && runStart < 0) {
                    runStart = col;
                }
                if (!lit && runStart >= 0) {
                    fill(x + runStart * scale, y + row * scale, (col - runStart) * scale, scale, argb);
                    runStart = -1;
                }
            }
        }
    }

    public void glyph(Glyph glyph, Rect in, int argb) {
        // Scale is a tenth of the rect's shorter side, at least 1, and the 7*scale square is
        // centred. A 24x20 rect gives scale 2, a 14 px glyph, and offsets of 5 and 3.
        int scale = Math.max(1, Math.min(in.width(), in.height()) / 10);
        int size = 7 * scale;
        glyph(glyph, in.x() + (in.width() - size) / 2, in.y() + (in.height() - size) / 2, scale, argb);
    }

    public int lineHeight() {
        return font.lineHeight;
    }

    public int textWidth(String text) {
        return font.width(text);
    }

    public void text(String text, int x, int y, int argb) {
        graphics.text(font, text, x, y, argb, true);
    }

    public void textFlat(String text, int x, int y, int argb) {
        graphics.text(font, text, x, y, argb, false);
    }

    /**
     * Text wider than the limit is cut to the widest prefix that leaves room for "...". If the
     * limit is no wider than "..." itself, the result is empty.
     */
    public String fit(String text, int width) {
        if (font.width(text) <= width) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        if (width <= ellipsisWidth) {
            return "";
        }
        return font.plainSubstrByWidth(text, width - ellipsisWidth) + ellipsis;
    }

    public void logo(String name, Rect r) {
        String shown = fit(name, r.width());
        // Centres one text line vertically, plus 1 px. With a 20 px rect and a 9 px line height,
        // the text starts 6 px below the top. The same formula recurs in textIn, textCentered and
        // textRight.
        int y = r.y() + (r.height() - font.lineHeight) / 2 + 1;
        // A trailing "+" after at least one other character is drawn in the accent color. If fit
        // had to truncate, the "+" has become "..." and the whole string stays in TEXT.
        if (shown.endsWith("+") && shown.length() > 1) {
            String prefix = shown.substring(0, shown.length() - 1);
            text(prefix, r.x(), y, Theme.TEXT);
            text("+", r.x() + font.width(prefix), y, Theme.ACCENT);
        } else {
            text(shown, r.x(), y, Theme.TEXT);
        }
    }

    public void textIn(String text, Rect r, int argb) {
        String shown = fit(text, r.width());
        text(shown, r.x(), r.y() + (r.height() - font.lineHeight) / 2 + 1, argb);
    }

    public void textCentered(String text, Rect r, int argb) {
        String shown = fit(text, r.width());
        text(shown, r.x() + (r.width() - font.width(shown)) / 2,
                r.y() + (r.height() - font.lineHeight) / 2 + 1, argb);
    }

    public void textRight(String text, Rect r, int argb) {
        String shown = fit(text, r.width());
        text(shown, r.right() - font.width(shown), r.y() + (r.height() - font.lineHeight) / 2 + 1, argb);
    }

    public List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        // Null, empty, or a width under 8 gives an empty list rather than a failure.
        if (text == null || text.isEmpty() || width < 8) {
            return lines;
        }
        for (FormattedCharSequence line : font.split(FormattedText.of(text), width)) {
            StringBuilder sb = new StringBuilder();
            // Rebuilds each wrapped line from its code points; style information from the split is
            // discarded.
            line.accept((i, style, codePoint) -> {
                sb.appendCodePoint(codePoint);
                return true;
            });
            lines.add(sb.toString());
        }
        return lines;
    }

    public void paragraph(String text, Rect r, int argb) {
        List<String> lines = wrap(text, r.width());
        int lineHeight = font.lineHeight + 1;
        // Rows are line height plus 1 px apart, and only whole rows that fit are drawn.
        int maxLines = Math.max(0, r.height() / lineHeight);
        for (int i = 0; i < Math.min(lines.size(), maxLines); i++) {
            String line = lines.get(i);
            // When lines remain beyond the last row that fits, that row is refitted with "..."
            // appended.
            if (i == maxLines - 1 && lines.size() > maxLines) {
                line = fit(line + "...", r.width());
            }
            text(line, r.x(), r.y() + i * lineHeight, argb);
        }
    }

    /**
     * Draws the whole texture, texWidth by texHeight, stretched to the given on-screen size and
     * tinted by argb. -1 leaves it unchanged.
     */
    public void texture(Identifier texture, int x, int y, int width, int height,
                        int texWidth, int texHeight, int argb) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture,
                x, y, 0.0f, 0.0f, width, height, texWidth, texHeight, texWidth, texHeight, argb);
    }

    private void region(Identifier texture, int x, int y, int width, int height,
                        int u, int v, int regionWidth, int regionHeight, int texSize, int argb) {
        if (width <= 0 || height <= 0) {
            return;
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture,
                x, y, u, v, width, height, regionWidth, regionHeight, texSize, texSize, argb);
    }

    public void nineSlice(Identifier texture, Rect r, int size, int border, int argb) {
        // The on-screen edge b is capped at half the smaller side, so corners never overlap. A 4
        // px tall rect with border 3 gets b = 2, and each 3 px source edge is squeezed into 2 px.
        int b = Math.min(border, Math.min(r.width(), r.height()) / 2);
        int innerW = r.width() - 2 * b;
        int innerH = r.height() - 2 * b;
        // The source middle strip is size minus both borders, e.g. 16 - 6 = 10 px, stretched over
        // whatever inner area remains. An inner area of zero is skipped by region.
        int mid = size - 2 * border;

        // Arrays index the three columns and rows (start edge, middle, end edge): destination
        // position and size, then source offset and size in the texture.
        int[] xs = {r.x(), r.x() + b, r.right() - b};
        int[] ws = {b, innerW, b};
        int[] us = {0, border, size - border};
        int[] urw = {border, mid, border};
        int[] ys = {r.y(), r.y() + b, r.bottom() - b};
        int[] hs = {b, innerH, b};
        int[] vs = {0, border, size - border};
        int[] vrh = {border, mid, border};

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                region(texture, xs[col], ys[row], ws[col], hs[row], us[col], vs[row], urw[col], vrh[row], size, argb);
            }
        }
    }

    public void nextLayer() {
        graphics.nextStratum();
    }

    public void clip(Rect r) {
        graphics.enableScissor(r.x(), r.y(), r.right(), r.bottom());
    }

    public void unclip() {
        graphics.disableScissor();
    }

    public void tooltip(List<String> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) {
            return;
        }
        // Wrap width is 180 px, or 16 px less than the screen if that is narrower.
        int wrapWidth = Math.min(180, screenWidth() - 16);
        List<String> shown = new ArrayList<>();
        for (String line : lines) {
            List<String> wrapped = wrap(line, wrapWidth);
            // An empty source line still yields one blank row, so deliberate gaps in the tooltip
            // survive wrapping.
            shown.addAll(wrapped.isEmpty() ? List.of("") : wrapped);
        }
        int width = 0;
        for (String line : shown) {
            width = Math.max(width, font.width(line));
        }
        int lineHeight = font.lineHeight + 1;
        // Adds 5 px padding at each side and 4 px at top and bottom, matching the text offsets
        // used below.
        int boxWidth = width + 10;
        int boxHeight = shown.size() * lineHeight + 8;
        int x = mouseX + 10;
        int y = mouseY - 6;
        // The box starts 10 px right of and 6 px above the cursor. If it would pass within 2 px of
        // the right edge, it flips to the cursor's left, never left of x = 2.
        if (x + boxWidth > screenWidth() - 2) {
            x = Math.max(2, mouseX - 10 - boxWidth);
        }
        // A box that would overflow the bottom is pushed up to sit 2 px above it. The final check
        // keeps y at least 2 even for boxes taller than the screen.
        if (y + boxHeight > screenHeight() - 2) {
            y = Math.max(2, screenHeight() - 2 - boxHeight);
        }
        if (y < 2) {
            y = 2;
        }
        Skin.tooltip(this, new Rect(x, y, boxWidth, boxHeight));
        for (int i = 0; i < shown.size(); i++) {
            text(shown.get(i), x + 5, y + 4 + i * lineHeight, i == 0 ? Theme.TEXT : Theme.TEXT_MUTED);
        }
    }
}
