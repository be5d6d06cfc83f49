package cz.syrifen.mod.client.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of the wardrobe menu panel: the header (tabs, title, settings + close), the wide
 * content area, the preview column (live preview, slot strip, view buttons) and the footer.
 *
 * <p>This record only answers "where does each rectangle go"; {@link #blocks} lists every
 * laid-out rect for the no-overlap checks.
 *
 * @param tabs           one fixed-width rect per tab
 * @param settingsButton square corner button
 * @param closeButton    square corner button
 * @param slotCells      five cells in two columns
 * @param title          {@link Rect#EMPTY} when the window is too narrow for a title row
 */
public record PanelLayout(
        Rect panel,
        Rect header,
        Rect title,
        List<Rect> tabs,
        Rect settingsButton,
        Rect closeButton,
        Rect body,
        Rect content,
        Rect previewColumn,
        Rect preview,
        Rect slotStrip,
        List<Rect> slotCells,
        Rect viewButtons,
        Rect footer) {

    /** Number of header tabs. */
    public static final int TAB_COUNT = 3;

    /** Header height. */
    public static final int HEADER = 22;

    /** Footer height. */
    public static final int FOOTER = 12;

    /** Largest panel width. */
    public static final int MAX_WIDTH = 520;

    /** Largest panel height. */
    public static final int MAX_HEIGHT = 330;

    /** Width of each header tab. */
    public static final int TAB_WIDTH = 58;

    /** Slot strip height: three rows of cells plus gaps. */
    public static final int SLOT_STRIP_HEIGHT = 64;

    /** Number of slot cells in the strip. */
    public static final int SLOT_CELLS = 5;

    /** Row height of the preview view-mode buttons. */
    public static final int VIEW_BUTTONS_HEIGHT = 14;

    /** Below this free header width the title row is dropped. */
    public static final int TITLE_WIDTH = 96;

    private static final int PAD = 6;

    /** Computes the panel geometry for a window of {@code screenWidth}x{@code screenHeight}. */
    public static PanelLayout compute(int screenWidth, int screenHeight) {
        // Tighter margins on small windows so more space stays available.
        int margin = screenWidth >= 400 && screenHeight >= 300 ? 10 : 4;
        // The panel size is clamped to at least 100 and at most the maximum. For example, an
        // 854x480 screen uses margin 10 and gets a 520x330 panel at (167, 75). On screens smaller
        // than 100 plus the margins, the origin goes negative.
        int width = Math.max(100, Math.min(screenWidth - 2 * margin, MAX_WIDTH));
        int height = Math.max(100, Math.min(screenHeight - 2 * margin, MAX_HEIGHT));
        Rect panel = new Rect(
                (screenWidth - width) / 2, (screenHeight - height) / 2, width, height);

        Rect header = panel.top(HEADER);
        int cornerSize = 16;
        // (22 - 16) / 2 = 3 px centres the corner buttons vertically in the header.
        int cornerY = header.y() + (HEADER - cornerSize) / 2;
        Rect close = new Rect(header.right() - PAD - cornerSize, cornerY, cornerSize, cornerSize);
        // The settings button sits 2 px left of the close button.
        Rect settings = new Rect(close.x() - 2 - cornerSize, cornerY, cornerSize, cornerSize);

        // Tabs hug the left edge with a fixed width; the title row takes the space between them
        // and the corner buttons.
        List<Rect> tabs = new ArrayList<>();
        int tabX = header.x() + PAD;
        for (int i = 0; i < TAB_COUNT; i++) {
            // Tabs start at header y + 3 with height 19, so they end flush with the header bottom.
            // The tab pitch is 60 px, and three tabs span 178 px from header x + 6.
            tabs.add(new Rect(tabX + i * (TAB_WIDTH + 2), header.y() + 3, TAB_WIDTH, 19));
        }

        // The title starts 8 px after the last tab, at header x + 192. It is dropped when fewer
        // than TITLE_WIDTH px remain before the settings button's PAD.
        int titleLeft = tabs.get(TAB_COUNT - 1).right() + 8;
        int titleRight = settings.x() - PAD;
        Rect title = titleRight - titleLeft >= TITLE_WIDTH
                ? new Rect(titleLeft, header.y() + 3, titleRight - titleLeft, 16)
                : Rect.EMPTY;

        Rect footer = panel.bottom(FOOTER);
        // The body starts 4 px below the header. Its height also subtracts 8 px: 4 for that top
        // gap and 4 above the footer.
        Rect body = new Rect(panel.x() + PAD, header.bottom() + 4,
                panel.width() - 2 * PAD, panel.height() - HEADER - FOOTER - 8);

        // The preview column sits on the right of the body; the slot strip and view buttons stack
        // at its bottom and the preview takes the rest above them.
        int previewWidth = Math.max(80, Math.min(160, Math.round(body.width() * 0.34f)));
        // The preview column is 34% of the body width, clamped to 80..160. For example, a body
        // width of 508 gives 173 and then 160. The content ends 6 px before the column.
        Rect previewColumn = body.right(previewWidth);
        Rect content = body.beforeRight(previewWidth + 6);
        // From the column bottom: the view buttons take 14 px, then a 3 px gap, then the 64 px
        // strip. Reserving 84 px under the preview leaves 3 px above the strip.
        Rect slotStrip = previewColumn.bottom(SLOT_STRIP_HEIGHT + 3 + VIEW_BUTTONS_HEIGHT)
                .top(SLOT_STRIP_HEIGHT);
        Rect viewButtons = previewColumn.bottom(VIEW_BUTTONS_HEIGHT);
        Rect preview = previewColumn.aboveBottom(SLOT_STRIP_HEIGHT + VIEW_BUTTONS_HEIGHT + 6);

        // Equipment slots: two columns of cells with a 2 px gap, filled row by row.
        List<Rect> slotCells = new ArrayList<>();
        int gap = 2;
        // rows = ceil(5 / 2) = 3. Cell height is (64 - 4) / 3 = 20. The fifth cell sits alone in
        // the left column.
        int rows = (SLOT_CELLS + 1) / 2;
        // Integer division; for example, a 160 px strip gives 79 px cells with a 2 px gap.
        int cellWidth = (slotStrip.width() - gap) / 2;
        int cellHeight = (slotStrip.height() - (rows - 1) * gap) / rows;
        for (int i = 0; i < SLOT_CELLS; i++) {
            int column = i % 2;
            int row = i / 2;
            slotCells.add(new Rect(slotStrip.x() + column * (cellWidth + gap),
                    slotStrip.y() + row * (cellHeight + gap), cellWidth, cellHeight));
        }

        return new PanelLayout(panel, header, title, List.copyOf(tabs), settings, close,
                body, content, previewColumn, preview, slotStrip, List.copyOf(slotCells),
                viewButtons, footer);
    }

    /** Every laid-out rect, for the fit audit and the no-overlap checks. */
    public List<Rect> blocks() {
        // Panel, header, body and preview column enclose other blocks, and the slot cells lie
        // inside the strip. None of these are listed.
        List<Rect> blocks = new ArrayList<>(tabs);
        blocks.add(settingsButton);
        blocks.add(closeButton);
        blocks.add(content);
        blocks.add(preview);
        blocks.add(slotStrip);
        blocks.add(viewButtons);
        if (!title.isEmpty()) {
            blocks.add(title);
        }
        return blocks;
    }
}
