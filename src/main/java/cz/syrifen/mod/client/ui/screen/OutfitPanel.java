/*
 * Builds the outfit-slot rows and paints each slot's summary. build() adds, for each row from
 * OutfitLayout, a painted strip plus save, load and clear buttons, then an icon and a text that
 * both randomize the outfit. The three buttons share one two-press confirmation: the armed key and
 * its deadline are shared fields, so only one action can be pending at a time. The button labels
 * and the strip painting read the model on every frame, so they follow changes without a rebuild.
 */
package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.draw.Glyph;
import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.Thumbs;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.model.OutfitLayout;
import cz.syrifen.mod.client.ui.model.Outfits;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.client.ui.widget.ButtonWidget;
import cz.syrifen.mod.client.ui.widget.CustomWidget;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;

import java.util.List;
import java.util.Random;

/** Outfit slots: a labelled row per saved slot with save, load and clear buttons,
 *  plus one randomize button. Saving over a filled slot, loading over unsaved work,
 *  and clearing a slot each need a second press within four seconds: those are the
 *  actions that lose something. */
final class OutfitPanel {

    /**
     * Second-press window: 4000 ms from the first press, measured with System.currentTimeMillis.
     */
    private static final long CONFIRM_MS = 4000;

    private final Session session;

    /**
     * Pending action key, built as action name plus slot index (for example "clear2"); the empty
     * string means nothing is armed, and arming a new key drops the old one.
     */
    private String armed = "";
    private long armedUntil;

    OutfitPanel(Session session) {
        this.session = session;
    }

    private WardrobeModel model() {
        return session.model();
    }

    /**
     * An expired key stays stored but reads as unarmed once the deadline has passed.
     */
    private boolean isArmed(String key) {
        return armed.equals(key) && System.currentTimeMillis() < armedUntil;
    }

    /**
     * The first call arms the key and returns false; a second call with the same key before the
     * deadline disarms it and returns true. Example: a press at t=1000 arms until 5000; a press at
     * 3000 confirms; a press at 6000 instead re-arms until 10000.
     */
    private boolean confirmed(String key) {
        if (isArmed(key)) {
            armed = "";
            return true;
        }
        armed = key;
        armedUntil = System.currentTimeMillis() + CONFIRM_MS;
        return false;
    }

    /** Adds one thumbnail strip per slot, each carrying three dedicated buttons. */
    void build(WardrobeScreen screen, Rect area) {
        OutfitLayout layout = OutfitLayout.compute(area, 5);
        for (int i = 0; i < layout.rows().size(); i++) {
            // Copies the loop index into a variable the lambdas can capture.
            int p = i;
            OutfitLayout.Row row = layout.rows().get(p);
            // Its click handler returns false, so a click on the strip is not consumed.
            screen.add(new CustomWidget(
                            (d, r, hover) -> paintRow(d, r, p), button -> false)
                    .at(row.label()));

            screen.add(new ButtonWidget(
                    () -> label("save", p, "syrifen.menu.outfit.save"),
                    () -> {
                        // Saving into an empty slot needs one press; only overwriting a used slot
                        // needs the confirmation.
                        if (!model().outfitUsed(p) || confirmed("save" + p)) {
                            model().saveOutfit(p);
                            // Also drops a confirmation that was pending on another button.
                            armed = "";
                        }
                    })
                    .enabledWhen(() -> !model().loadout().items().isEmpty())
                    .at(row.save())
                    .tooltip(() -> List.of(UiText.tr("syrifen.menu.outfit.save.tooltip"))));

            screen.add(new ButtonWidget(
                    () -> label("load", p, "syrifen.menu.outfit.load"),
                    () -> {
                        // A second press is asked for only when the model reports that loading
                        // would lose work.
                        if (!model().loadingLosesWork() || confirmed("load" + p)) {
                            model().loadOutfit(p);
                            armed = "";
                        }
                    })
                    .enabledWhen(() -> model().outfitUsed(p))
                    .at(row.load())
                    .tooltip(() -> List.of(UiText.tr("syrifen.menu.outfit.load.tooltip"))));

            screen.add(new ButtonWidget(
                    () -> label("clear", p, "syrifen.menu.outfit.clear"),
                    () -> {
                        // Clearing always takes two presses.
                        if (confirmed("clear" + p)) {
                            model().clearOutfit(p);
                            armed = "";
                        }
                    })
                    .enabledWhen(() -> model().outfitUsed(p))
                    .at(row.clear())
                    .tooltip(() -> List.of(UiText.tr("syrifen.menu.outfit.clear.tooltip"))));
        }
        // The icon and the text beside it run the same randomizeOutfit call, each with a fresh
        // Random.
        screen.add(new ButtonWidget(Glyph.RANDOM, () -> model().randomizeOutfit(new Random()))
                .at(layout.randomButton().left(20)));
        screen.add(new CustomWidget((d, r, hover) -> d.textIn(
                UiText.tr("syrifen.menu.outfit.random"), r, hover ? Theme.TEXT : Theme.TEXT_MUTED), button -> {
            model().randomizeOutfit(new Random());
            return true;
        }).at(layout.randomButton().afterLeft(24)));
    }

    /**
     * Shows the "sure" text while this button's key is armed; the clock is read on every frame, so
     * the label reverts by itself after four seconds.
     */
    private String label(String action, int slot, String key) {
        return isArmed(action + slot) ? UiText.tr("syrifen.menu.outfit.sure") : UiText.tr(key);
    }

    private void paintRow(ThemedDraw d, Rect r, int slot) {
        Loadout outfit = model().outfit(slot);
        boolean empty = outfit.items().isEmpty();
        // Only a non-empty slot can count as current, so an empty slot is never highlighted, even
        // when the loadout is empty.
        boolean current = !empty && sameLook(outfit, model().loadout());

        Skin.inset(d, r);
        if (current) d.border(r, Theme.ACCENT);
        // The slot number is shown 1-based.
        d.textIn(String.valueOf(slot + 1), new Rect(r.x() + 5, r.y(), 8, r.height()),
                current ? Theme.ACCENT_LIGHT : Theme.TEXT_MUTED);
        if (empty) {
            d.textIn(UiText.tr("syrifen.menu.outfit.empty"), new Rect(r.x() + 16, r.y(), r.width() - 18, r.height()),
                    Theme.TEXT_DIM);
            return;
        }

        // Thumbnails of the chosen pieces, left to right.
        int x = r.x() + 16;
        for (WornItem worn : Outfits.items(outfit)) {
            // Cells are 16 px with a 2 px gap, and a cell is not drawn if it would come within 2
            // px of the right edge. Example: with r.x 0 and right 100, cells start at 16, 34, 52
            // and 70; at 88, 104 > 98 stops the loop.
            if (x + 16 > r.right() - 2) break;
            CosmeticDefinition definition =
                    WardrobeData.current().cosmetics().get(worn.id());
            Rect cell = new Rect(x, r.y() + (r.height() - 16) / 2, 16, 16);
            // An id not found in the current cosmetics gets the unknown placeholder thumbnail.
            if (definition != null) {
                WardrobeScreen.miniThumb(d, definition, cell);
            } else {
                Thumbs.unknown(d, cell.x(), cell.y(), 16);
            }
            x += 18;
        }
    }

    /**
     * Compares the two items() collections with equals.
     */
    private static boolean sameLook(Loadout outfit, Loadout now) {
        return outfit.items().equals(now.items());
    }
}
