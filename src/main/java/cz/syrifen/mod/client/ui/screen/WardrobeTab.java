/*
 * Builds and paints the Wardrobe tab for the slot stored in the session. build picks that slot,
 * registers a take-off button and two sub-tab chips, then fills the work area with an outfit
 * panel, a colour panel or a message. It records its choice in colors, messageArea and
 * fixedColors, and render reads those fields each frame, so render needs build to have run first.
 * Each button and chip edits the shared model or session and then asks the screen to rebuild,
 * which runs build again.
 */
package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.Thumbs;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.model.ColorEditor;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.client.ui.model.WardrobeTabLayout;
import cz.syrifen.mod.client.ui.widget.ButtonWidget;
import cz.syrifen.mod.client.ui.widget.ChipWidget;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Wardrobe tab body. A slot header for the selected slot, two sub-tabs and a
 * content area that holds exactly one of: the outfit panel, the colour panel,
 * or a message.
 */
final class WardrobeTab implements TabView {

    private final Session session;
    private WardrobeScreen screen;
    private WardrobeTabLayout layout;
    /**
     * Set only when the selected item has colour channels; render then hands the frame to it
     * instead of painting a message.
     */
    private ColorPanel colors;
    /** The message shown in place of colours; EMPTY while a panel paints there. */
    private Rect messageArea = Rect.EMPTY;
    /**
     * True when the item is known but has no colour channels; it picks the fixed-colours message
     * over the nothing or unknown ones.
     */
    private boolean fixedColors;

    WardrobeTab(Session session) {
        this.session = session;
    }

    private WardrobeModel model() {
        return session.model();
    }

    @Override
    public void build(WardrobeScreen screen, Rect area) {
        this.screen = screen;
        layout = WardrobeTabLayout.compute(area);
        // If the selected slot has nothing, select the first slot that does.
        if (model().worn(session.selectedSlot) == null) {
            // Slots are tried in enum order. If none holds an item, the selection stays as it was,
            // and render shows the nothing-worn text for it.
            for (Slot slot : Slot.values()) {
                if (model().worn(slot) != null) {
                    session.selectedSlot = slot;
                    break;
                }
            }
        }
        // The slot is captured once. The button's action and enabled check keep using it until the
        // next build, even if the session selection changes.
        Slot slot = session.selectedSlot;
        screen.add(new ButtonWidget(() -> UiText.tr("syrifen.menu.takeoff"),
                () -> { model().unequip(slot); screen.rebuild(); })
                .enabledWhen(() -> model().worn(slot) != null)
                .at(layout.takeOffButton()));

        screen.add(new ChipWidget(UiText.tr("syrifen.menu.sub.colors"), false,
                () -> session.subView == Session.SubView.COLORS,
                () -> { session.subView = Session.SubView.COLORS; screen.rebuild(); })
                .at(layout.subTabColors()));
        screen.add(new ChipWidget(UiText.tr("syrifen.menu.sub.outfits"), false,
                () -> session.subView == Session.SubView.OUTFITS,
                () -> { session.subView = Session.SubView.OUTFITS; screen.rebuild(); })
                .at(layout.subTabOutfits()));

        // The three fields are cleared first so only one outcome is in effect. The outfits branch
        // returns with all three cleared, so render paints just the header there.
        colors = null;
        messageArea = Rect.EMPTY;
        fixedColors = false;
        if (session.subView == Session.SubView.OUTFITS) {
            new OutfitPanel(session).build(screen, layout.work());
            return;
        }
        // Colours need a definition to know which channels it has; an empty slot
        // or an unknown item gets a message instead.
        CosmeticDefinition definition = model().definitionIn(slot);
        if (definition == null) {
            messageArea = layout.work();
        } else if (ColorEditor.channels(definition).isEmpty()) {
            fixedColors = true;
            messageArea = layout.work();
        } else {
            colors = new ColorPanel(session, slot, definition);
            colors.build(screen, layout.work());
        }
    }

    @Override
    public void render(ThemedDraw d, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Slot slot = session.selectedSlot;
        Rect header = layout.slotHeader();
        Skin.inset(d, header);
        WornItem worn = model().worn(slot);
        CosmeticDefinition definition = model().definitionIn(slot);
        Rect icon = new Rect(header.x() + 3, header.y() + 3, 16, 16);
        // The name's width runs to the layout's name area, not the header's right edge. With
        // header.x 0, the icon ends at 19, and the name starts at 23.
        Rect name = new Rect(icon.right() + 4, header.y(),
                layout.nameArea().right() - icon.right() - 4, header.height());
        if (worn == null) {
            d.textIn(UiText.tr("syrifen.menu.slot.nothing", UiText.slotName(slot)),
                    new Rect(header.x() + 6, header.y(), name.right() - header.x() - 6, header.height()),
                    Theme.TEXT_DIM);
        } else if (definition == null) {
            Thumbs.unknown(d, icon.x(), icon.y(), 16);
            d.textIn(worn.id().toString(), name, Theme.TEXT_MUTED);
        } else {
            WardrobeScreen.miniThumb(d, definition, icon);
            // The name takes the header height minus 8. The slot and rarity line sits below it at
            // y + 10 and is 11 pixels high.
            d.textIn(UiText.cosmeticName(definition), name.withHeight(header.height() - 8),
                    Theme.opaque(definition.rarity().rgb()));
            d.textIn(UiText.slotName(slot) + " - " + UiText.rarityName(definition.rarity()),
                    new Rect(name.x(), header.y() + 10, name.width(), 11), Theme.TEXT_DIM);
        }

        if (colors != null) {
            colors.render(d, graphics, mouseX, mouseY, partialTick);
        } else if (!messageArea.isEmpty()) {
            // For example, an empty slot gives colors.nothing, a worn item without a definition
            // gives colors.unknown, and a known item without channels gives colors.fixed.
            String key = fixedColors ? "syrifen.menu.colors.fixed"
                    : worn == null ? "syrifen.menu.colors.nothing" : "syrifen.menu.colors.unknown";
            d.paragraph(UiText.tr(key), messageArea.inset(8, 12), Theme.TEXT_MUTED);
        }
    }

    @Override
    public String hint() {
        return UiText.tr(session.subView == Session.SubView.COLORS
                ? "syrifen.menu.hint.colors" : "syrifen.menu.hint.outfits");
    }
}
