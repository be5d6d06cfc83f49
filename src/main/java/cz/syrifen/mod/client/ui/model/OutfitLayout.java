package cz.syrifen.mod.client.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry of the outfits tab: one fixed-height row per outfit slot, each with its name, a save
 * button, a load button and a clear button, followed by the random-outfit button.
 */
public record OutfitLayout(List<OutfitLayout.Row> rows, Rect randomButton) {

    /** One row height for every outfit slot, so the buttons line up and the fit check is exact. */
    public static final int ROW_HEIGHT = 20;

    /** One outfit row: its name and the three per-slot buttons, all level with the name. */
    public record Row(Rect row, Rect label, Rect save, Rect load, Rect clear) {}

    public static OutfitLayout compute(Rect body, int rowCount) {
        List<Row> rows = new ArrayList<>();
        // Buttons take a sixth of the body width, clamped to 26..40. For example, width 300 gives
        // 50 and then 40, and width 120 gives 20 and then 26.
        int buttonWidth = Math.max(26, Math.min(40, body.width() / 6));
        int gap = 2;
        for (int i = 0; i < rowCount; i++) {
            // The row pitch is ROW_HEIGHT + gap = 22, so row i starts 22*i below the body top.
            Rect row = new Rect(body.x(), body.y() + i * (ROW_HEIGHT + gap), body.width(), ROW_HEIGHT);
            // Buttons are placed right to left (clear, load, save). The label gets the rest, never
            // below zero width.
            Rect clear = row.right(buttonWidth);
            Rect load = new Rect(clear.x() - gap - buttonWidth, row.y(), buttonWidth, ROW_HEIGHT);
            Rect save = new Rect(load.x() - gap - buttonWidth, row.y(), buttonWidth, ROW_HEIGHT);
            Rect label = new Rect(row.x(), row.y(), Math.max(0, save.x() - gap - row.x()), ROW_HEIGHT);
            rows.add(new Row(row, label, save, load, clear));
        }
        // This must agree with heightFor: rowCount*22 + 2 + 16. For example, 3 rows need 84 px.
        int randomTop = body.y() + rowCount * (ROW_HEIGHT + gap) + 2;
        Rect random = new Rect(body.x(), randomTop, Math.min(body.width(), 140), 16);
        return new OutfitLayout(List.copyOf(rows), random);
    }

    /** Every laid-out rect, for the fit audit and the no-overlap checks. */
    public List<Rect> blocks() {
        // Row rects are left out because each one encloses its label and buttons and would overlap
        // them.
        List<Rect> blocks = new ArrayList<>();
        for (Row row : rows) {
            blocks.add(row.label());
            blocks.add(row.save());
            blocks.add(row.load());
            blocks.add(row.clear());
        }
        blocks.add(randomButton);
        return blocks;
    }

    /** Body height the tab needs for {@code rowCount} rows — for sizing the panel. */
    public static int heightFor(int rowCount) {
        return rowCount * (ROW_HEIGHT + 2) + 2 + 16;
    }
}
