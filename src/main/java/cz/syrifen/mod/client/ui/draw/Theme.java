/*
 * Holds the palette as packed ARGB ints, with alpha in the top byte, used by Skin, ThemedDraw and
 * Thumbs. Its two helpers rebuild a color with a new alpha byte and keep the 24-bit RGB part.
 */
package cz.syrifen.mod.client.ui.draw;

public final class Theme {

    public static final int DIM            = 0xB80A0C1A;
    public static final int BG_DEEP        = 0xFF0C0E1E;
    public static final int BG             = 0xFF13162C;
    public static final int PANEL          = 0xFF1B1F3B;
    public static final int RAISED         = 0xFF23284A;
    public static final int RAISED_HOVER   = 0xFF2D3359;
    public static final int RAISED_PRESSED = 0xFF181C35;
    public static final int BORDER         = 0xFF323863;
    public static final int BORDER_HOVER   = 0xFF4A5288;

    public static final int ACCENT         = 0xFFF2945A;
    public static final int ACCENT_LIGHT   = 0xFFF7B486;
    public static final int ACCENT_DARK    = 0xFFD2733D;
    public static final int ACCENT_GLOW    = 0x4DF2945A;
    public static final int LAKE           = 0xFF63BCCB;
    public static final int GEM            = 0xFFA597FF;

    public static final int TEXT           = 0xFFE9E7F3;
    public static final int TEXT_SOFT      = 0xFFC9CCE3;
    public static final int TEXT_MUTED     = 0xFFA0A6C8;
    public static final int TEXT_DIM       = 0xFF6E7499;
    public static final int TEXT_ON_ACCENT = 0xFFFFFFFF;
    public static final int GOOD           = 0xFF8FBF6A;
    public static final int BAD            = 0xFFD65A4A;
    public static final int WARN           = 0xFFD9A441;

    private Theme() {}

    /**
     * Any incoming alpha, including none, is replaced by 0xFF: 0x63BCCB and 0x2063BCCB both give
     * 0xFF63BCCB.
     */
    public static int opaque(int rgb) {
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    /**
     * Alpha is clamped to 0..255 before shifting, so withAlpha(ACCENT, 300) gives 0xFFF2945A and a
     * negative alpha gives fully transparent.
     */
    public static int withAlpha(int argb, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (argb & 0xFFFFFF);
    }
}
