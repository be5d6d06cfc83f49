/*
 * Draws the mod's widget backgrounds (panels, insets, buttons, tabs, chips, item slots and
 * tooltips) through ThemedDraw. Each public method first asks sprite to nine-slice a texture named
 * after its Element. Only when Sprites reports that texture missing does it draw flat shapes in
 * Theme colors, mostly through rounded. Resource packs can therefore restyle any widget by
 * supplying the matching texture, and the code still renders without one.
 */
package cz.syrifen.mod.client.ui.draw;

import cz.syrifen.mod.client.ui.model.Rect;

import net.minecraft.resources.Identifier;

public final class Skin {

    public enum State { NORMAL, HOVER, PRESSED, DISABLED }

    /**
     * Name is the texture file stem passed to Sprites.ui. Size is the square source texture's edge
     * in pixels, and border is how many of those pixels form each fixed nine-slice edge.
     */
    private record Element(String name, int size, int border) {}

    private static final Element PANEL           = new Element("panel", 24, 6);
    private static final Element INSET           = new Element("inset", 16, 3);
    private static final Element BUTTON          = new Element("button", 16, 3);
    private static final Element BUTTON_HOVER    = new Element("button_hover", 16, 3);
    private static final Element BUTTON_PRESSED  = new Element("button_pressed", 16, 3);
    private static final Element BUTTON_DISABLED = new Element("button_disabled", 16, 3);
    private static final Element BUTTON_ACCENT   = new Element("button_accent", 16, 3);
    private static final Element TAB             = new Element("tab", 16, 3);
    private static final Element TAB_ACTIVE      = new Element("tab_active", 16, 3);
    private static final Element CHIP            = new Element("chip", 16, 3);
    private static final Element CHIP_ACTIVE     = new Element("chip_active", 16, 3);
    private static final Element SLOT            = new Element("slot", 20, 3);
    private static final Element SLOT_SELECTED   = new Element("slot_selected", 20, 3);
    private static final Element TOOLTIP         = new Element("tooltip", 16, 4);

    private Skin() {}

    // Draws the element's nine-slice texture if the resource pack provides it; otherwise callers fall back to flat drawing.
    private static boolean sprite(ThemedDraw d, Element e, Rect r, int tint) {
        Identifier id = Sprites.ui(e.name());
        if (!Sprites.exists(id)) {
            return false;
        }
        // A tint of -1 is opaque white, which leaves the texture's colors unchanged. Opaque frame
        // colors are negative too and tint it.
        d.nineSlice(id, r, e.size(), e.border(), tint);
        return true;
    }

    public static void panel(ThemedDraw d, Rect r) {
        if (sprite(d, PANEL, r, -1)) return;
        // The fallback first lays a translucent 2 px drop shadow, offset 2 px down and right, so
        // the body painted next covers all of it except the bottom and right strips.
        d.fill(r.x() + 2, r.bottom(), r.width() - 2, 2, 0x50000000);
        d.fill(r.right(), r.y() + 2, 2, r.height(), 0x50000000);
        rounded(d, r, Theme.PANEL, Theme.BORDER);
        // A faint white sheen covers the top of the body, at most 18 px tall. On a panel 10 px
        // high it shrinks to 8 px so it stays inside the 1 px frame.
        d.fill(r.x() + 1, r.y() + 1, r.width() - 2, Math.min(18, r.height() - 2), 0x0CFFFFFF);
        d.fill(r.x() + 2, r.y() + 1, r.width() - 4, 1, 0x1AFFFFFF);
        d.hairline(r.x() + 10, r.y(), r.width() - 20);
    }

    public static void inset(ThemedDraw d, Rect r) {
        if (sprite(d, INSET, r, -1)) return;
        rounded(d, r, Theme.BG, Theme.BG_DEEP);
        d.fill(r.x() + 1, r.y() + 1, r.width() - 2, 1, 0x30000000);
    }

    public static void button(ThemedDraw d, Rect r, State state, boolean accent) {
        // Accent overrides the hover and pressed sprites, but a disabled button always gets the
        // disabled sprite, even when accent is set.
        Element e = accent && state != State.DISABLED ? BUTTON_ACCENT : switch (state) {
            case NORMAL   -> BUTTON;
            case HOVER    -> BUTTON_HOVER;
            case PRESSED  -> BUTTON_PRESSED;
            case DISABLED -> BUTTON_DISABLED;
        };
        if (sprite(d, e, r, -1)) return;
        // Flat fallback: disabled wins over accent, then each hover and pressed state picks its
        // own fill, and hover alone also changes the border.
        int fill, border;
        if (state == State.DISABLED) {
            fill = Theme.BG; border = Theme.RAISED;
        } else if (accent) {
            fill = state == State.PRESSED ? 0xFFB55F2E : state == State.HOVER ? Theme.ACCENT : Theme.ACCENT_DARK;
            border = state == State.HOVER ? Theme.ACCENT_LIGHT : 0xFFA9552A;
        } else {
            fill = state == State.PRESSED ? Theme.RAISED_PRESSED : state == State.HOVER ? Theme.RAISED_HOVER : Theme.RAISED;
            border = state == State.HOVER ? Theme.LAKE : Theme.BORDER;
        }
        rounded(d, r, fill, border);
        // The top highlight and bottom shade lines are left out for pressed and disabled buttons,
        // so those look flat.
        if (state == State.NORMAL || state == State.HOVER) {
            d.fill(r.x() + 2, r.y() + 1, r.width() - 4, 1, accent ? 0x40FFFFFF : 0x1CFFFFFF);
            d.fill(r.x() + 2, r.bottom() - 2, r.width() - 4, 1, 0x30000000);
        }
    }

    public static void tab(ThemedDraw d, Rect r, boolean active, boolean hover) {
        if (sprite(d, active ? TAB_ACTIVE : TAB, r, -1)) return;
        // Without a sprite, a tab that is neither active nor hovered draws nothing, and the label
        // sits straight on whatever lies behind it.
        if (active || hover) {
            rounded(d, r, active ? Theme.RAISED : Theme.withAlpha(Theme.RAISED_HOVER, 160),
                    active ? Theme.BORDER_HOVER : Theme.BORDER);
        }
        if (active) {
            d.fill(r.x() + 3, r.bottom() - 2, r.width() - 6, 2, Theme.ACCENT);
            d.fill(r.x() + 5, r.bottom() - 3, r.width() - 10, 1, Theme.ACCENT_GLOW);
        }
    }

    public static void chip(ThemedDraw d, Rect r, boolean active, boolean hover) {
        if (sprite(d, active ? CHIP_ACTIVE : CHIP, r, -1)) return;
        if (active) rounded(d, r, Theme.withAlpha(Theme.ACCENT_DARK, 230), Theme.ACCENT);
        else rounded(d, r, hover ? Theme.RAISED_HOVER : Theme.BG,
                hover ? Theme.LAKE : Theme.BORDER);
    }

    public static void slot(ThemedDraw d, Rect r, int frameRgb, boolean selected, boolean hover, boolean glow) {
        // A negative frameRgb means no frame color: the default border is used and the sprite is
        // left untinted. Any other value is forced opaque, so 0x63BCCB becomes 0xFF63BCCB.
        int frame = frameRgb < 0 ? Theme.BORDER : Theme.opaque(frameRgb);
        if (sprite(d, selected ? SLOT_SELECTED : SLOT, r, frameRgb < 0 ? -1 : frame)) {
            // The sprite path keeps only the hover outline; glow, frame stripes and selection
            // borders are drawn only in the flat fallback.
            if (hover) d.border(r, Theme.withAlpha(Theme.TEXT, 150));
            return;
        }
        // Glow spreads 1 px past every edge at alpha 46, so the body drawn over it leaves only a
        // thin halo.
        if (glow) d.fill(r.x() - 1, r.y() - 1, r.width() + 2, r.height() + 2, Theme.withAlpha(frame, 46));
        int body = hover ? Theme.RAISED_HOVER : Theme.BG;
        rounded(d, r, body, frameRgb < 0 ? (hover ? Theme.LAKE : Theme.BORDER) : Theme.withAlpha(frame, hover ? 0xFF : 0xBE));
        // The two tinted stripes near the bottom need more than 8 px of height; shorter slots skip
        // them.
        if (frameRgb >= 0 && r.height() > 8) {
            d.fill(r.x() + 2, r.bottom() - 4, r.width() - 4, 2, Theme.withAlpha(frame, 0x28));
            d.fill(r.x() + 2, r.bottom() - 2, r.width() - 4, 1, Theme.withAlpha(frame, 0x5A));
        }
        if (selected) {
            // Selection draws two nested borders, accent 1 px inside and a lighter accent on the
            // outer edge.
            d.border(r.inset(1), Theme.ACCENT);
            d.border(r, Theme.ACCENT_LIGHT);
        }
    }

    public static void tooltip(ThemedDraw d, Rect r) {
        if (sprite(d, TOOLTIP, r, -1)) return;
        // The fallback tooltip uses a nearly opaque dark fill and a 1 px accent highlight under
        // its top edge.
        rounded(d, r, 0xF2111428, Theme.BORDER_HOVER);
        d.fill(r.x() + 2, r.y() + 1, r.width() - 4, 1, Theme.withAlpha(Theme.ACCENT, 160));
    }

    /**
     * Leaves the four corner pixels unpainted to give a one-pixel rounded look. Its callers rely
     * on this for every flat fallback frame.
     */
    private static void rounded(ThemedDraw d, Rect r, int fill, int border) {
        // Below 4 px in either dimension, the notched frame would leave nearly nothing inside, so
        // a plain fill plus square border is used. ThemedDraw.border itself skips rects under 2
        // px.
        if (r.width() < 4 || r.height() < 4) {
            d.fill(r, fill);
            d.border(r, border);
            return;
        }
        // The interior is inset 1 px on every side. The four edge strips each stop 1 px short of
        // both ends, so the corners stay empty.
        d.fill(r.x() + 1, r.y() + 1, r.width() - 2, r.height() - 2, fill);
        d.fill(r.x() + 1, r.y(), r.width() - 2, 1, border);
        d.fill(r.x() + 1, r.bottom() - 1, r.width() - 2, 1, border);
        d.fill(r.x(), r.y() + 1, 1, r.height() - 2, border);
        d.fill(r.right() - 1, r.y() + 1, 1, r.height() - 2, border);
    }
}
