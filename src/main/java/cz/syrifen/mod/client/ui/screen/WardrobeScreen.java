package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.Screens;
import cz.syrifen.mod.client.ui.draw.Glyph;
import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Sprites;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.Thumbs;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.input.MenuKeys;
import cz.syrifen.mod.client.ui.model.PanelLayout;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.client.ui.widget.ButtonWidget;
import cz.syrifen.mod.client.ui.widget.ChipWidget;
import cz.syrifen.mod.client.ui.widget.CustomWidget;
import cz.syrifen.mod.core.ConflictRules;
import cz.syrifen.mod.core.EffectiveLoadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.WornFlags;
import cz.syrifen.mod.core.WornItem;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The cosmetic hub window: three tabs, the slot cells and the player preview.
 * Every tab shares one {@link WardrobeModel} owned by {@link Session}; the
 * wardrobe state is flushed when the screen is removed.
 */
public final class WardrobeScreen extends MenuScreen {

    /** Screen to return to on close. */
    private final Screen parent;

    /**
     * The session outlives the screen, so the tab, the selected slot and the model persist across
     * reopenings. The preview reads the same session.
     */
    private final Session session = Session.get();
    private final PreviewPanel preview = new PreviewPanel(session);
    private PanelLayout layout;
    private TabView view;
    /** Last seen synced snapshot; a change invalidates definition-cached views. */
    private WardrobeData seenData;
    /** Recomputed every frame before any view renders. */
    private EffectiveLoadout effective = EffectiveLoadout.NOTHING;

    /** The three tabs. */
    public enum Tab { LIBRARY, WARDROBE, EMOTES }

    /**
     * @param parent screen to restore on close
     */
    public WardrobeScreen(Screen parent) {
        super(Component.translatable("syrifen.menu.title"));
        this.parent = parent;
    }

    /**
     * @param start the tab to open on, or {@code null} for the last one used
     */
    public static void open(Tab start) {
        // A null start leaves the session's tab untouched, so the screen reopens on the last tab
        // used.
        if (start != null) {
            Session.get().tab = switch (start) {
                case LIBRARY -> Session.Tab.LIBRARY;
                case WARDROBE -> Session.Tab.WARDROBE;
                case EMOTES -> Session.Tab.EMOTES;
            };
        }
        // Opening from an existing wardrobe screen reuses its parent. Otherwise closing would
        // return to the old wardrobe screen, and the screens would stack.
        Screen current = Screens.current();
        Screens.open(new WardrobeScreen(current instanceof WardrobeScreen
                ? ((WardrobeScreen) current).parent : current));
    }

    @Override
    protected void build() {
        layout = PanelLayout.compute(width, height);
        // This snapshot is taken on every build. tick() compares it by reference to notice new
        // synced data.
        seenData = WardrobeData.current();
        preview.layout(layout.preview());

        // Top bar: the three tabs plus settings/close.
        Session.Tab[] tabs = Session.Tab.values();
        // These keys must be in the same order as Session.Tab, because tabs[i] and
        // layout.tabs().get(i) are indexed together.
        String[] tabKeys = {"library", "wardrobe", "emotes"};
        for (int i = 0; i < tabKeys.length; i++) {
            Session.Tab tab = tabs[i];
            add(new ChipWidget(UiText.tr("syrifen.menu.tab." + tabKeys[i]), true,
                    () -> session.tab == tab, () -> switchTab(tab))
                    .at(layout.tabs().get(i)));
        }
        add(new ButtonWidget(Glyph.GEAR, () -> Screens.open(new SettingsScreen(this)))
                .at(layout.settingsButton())
                .tooltip(() -> List.of(UiText.tr("syrifen.menu.settings"),
                        UiText.tr("syrifen.menu.settings.tooltip"))));
        add(new ButtonWidget(Glyph.CLOSE, this::onClose)
                .at(layout.closeButton())
                .tooltip(() -> List.of(UiText.tr("syrifen.menu.close"))));

        // Always-visible model controls.
        Rect viewRow = layout.viewButtons();
        // This splits the row into two equal buttons with 2 spare pixels between them. For
        // example, a width of 40 gives 19 each.
        int half = (viewRow.width() - 2) / 2;
        add(new ButtonWidget(Glyph.RESET, session::resetView)
                .at(viewRow.left(half))
                .tooltip(() -> List.of(UiText.tr("syrifen.menu.view.reset"),
                        UiText.tr("syrifen.menu.view.reset.tooltip"))));
        // A fresh Random is made for each click, so every press gives a new outfit.
        add(new ButtonWidget(Glyph.RANDOM, () -> { model().randomizeOutfit(new Random()); rebuildWidgets(); })
                .at(viewRow.right(half))
                .tooltip(() -> List.of(UiText.tr("syrifen.menu.view.random"),
                        UiText.tr("syrifen.menu.view.random.tooltip"))));

        // One cell per slot, clickable on every tab.
        Slot[] slots = Slot.values();
        // layout.slotCells() must hold one rect per Slot, in declaration order.
        for (int i = 0; i < slots.length; i++) {
            addSlotCell(slots[i], layout.slotCells().get(i));
        }

        // The body view of the current tab.
        // A new view is created on every build, so any state held by the previous view is dropped.
        view = switch (session.tab) {
            case LIBRARY -> new LibraryTab(session);
            case WARDROBE -> new WardrobeTab(session);
            case EMOTES -> new EmotesTab(session);
        };
        view.build(this, layout.content());
    }

    /** The model the screen edits; every tab and panel reads the same instance. */
    WardrobeModel model() {
        return session.model();
    }

    /** Rebuilds the widget list; exposed for the tabs. */
    void rebuild() {
        rebuildWidgets();
    }

    /** Switches to another tab and rebuilds the widget list. */
    void switchTab(Session.Tab tab) {
        session.tab = tab;
        rebuildWidgets();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the wardrobe is open.
        return false;
    }

    @Override
    public void onClose() {
        Screens.open(parent);
    }

    @Override
    public void removed() {
        // Leaving the wardrobe is the save point.
        WardrobeStateStore.get().flush();
        super.removed();
    }

    @Override
    protected void renderContent(ThemedDraw draw, int mouseX, int mouseY, float partialTick) {
        // This must run before anything paints. paintSlot and slotTooltip read the effective
        // loadout during this frame. It resolves against the snapshot from the last build, not the
        // current data.
        effective = ConflictRules.resolve(model().loadout(), seenData.cosmetics(),
                WardrobeConfig.get(), WornFlags.NONE);

        Skin.panel(draw, layout.panel());
        // A 1px divider along the header's bottom edge, inset 1px at each side.
        draw.fill(layout.header().x() + 1, layout.header().bottom() - 1,
                layout.header().width() - 2, 1, Theme.BORDER);
        // An empty title rect means the layout left no room for the logo.
        if (!layout.title().isEmpty()) {
            draw.logo(UiText.tr("syrifen.menu.title"), layout.title());
        }

        // The preview is painted before the view so the view's content lies on top.
        preview.render(draw, model().loadout());
        view.render(draw, draw.graphics(), mouseX, mouseY, partialTick);

        draw.textIn(view.hint(), layout.footer().inset(8, 0), Theme.TEXT_DIM);
    }

    @Override
    protected List<String> tooltipAt(int mouseX, int mouseY) {
        return view.tooltipAt(mouseX, mouseY);
    }

    @Override
    protected boolean contentClicked(double mouseX, double mouseY, int button, boolean doubleClick) {
        // The view gets first refusal on clicks.
        if (view.clicked(mouseX, mouseY, button, doubleClick)) return true;
        // Otherwise the preview gets the click.
        return preview.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected boolean contentDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The preview only drags when the view did not consume the drag.
        return view.dragged(mouseX, mouseY, button, dragX, dragY)
                || preview.mouseDragged(dragX, dragY);
    }

    @Override
    protected boolean contentReleased(double mouseX, double mouseY, int button) {
        // The preview is released first and unconditionally. Folding it into the || would leave it
        // stuck dragging whenever the view consumes the release.
        boolean previewReleased = preview.mouseReleased();
        return view.released(mouseX, mouseY, button) || previewReleased;
    }

    @Override
    protected boolean contentScrolled(double mouseX, double mouseY, double scroll) {
        return view.scrolled(mouseX, mouseY, scroll) || preview.mouseScrolled(mouseX, mouseY, scroll);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return guarded(() -> {
            // While typing, the wardrobe key and view shortcuts are skipped, so the key reaches
            // the focused field through super.
            if (!typing()) {
                if (MenuKeys.matchesWardrobe(event)) {
                    onClose();
                    return true;
                }
                if (view.key(event)) return true;
            }
            return super.keyPressed(event);
        });
    }

    @Override
    public void tick() {
        super.tick();
        // Synced data arrived or changed: invalidate the cached lookups.
        if (seenData != WardrobeData.current()) {
            view.refresh();
            rebuildWidgets();
        }
    }

    /** One slot cell; right click takes the item off, any other button selects the slot. */
    private void addSlotCell(Slot slot, Rect cell) {
        add(new CustomWidget((draw, rect, hover) -> paintSlot(draw, rect, slot, hover),
                button -> {
                    // Button 1 is a right click. The cell consumes the click only if unequip
                    // reports it did something.
                    if (button == 1) { boolean off = model().unequip(slot); rebuildWidgets(); return off; }
                    session.selectedSlot = slot;
                    // Only a worn slot jumps to the wardrobe tab. An empty slot just becomes the
                    // selection.
                    if (model().worn(slot) != null || session.tab == Session.Tab.WARDROBE) {
                        switchTab(Session.Tab.WARDROBE);
                    }
                    return true;
                })
                .at(cell)
                .tooltip(() -> slotTooltip(slot)));
    }

    private void paintSlot(ThemedDraw draw, Rect rect, Slot slot, boolean hovered) {
        WornItem worn = model().worn(slot);
        CosmeticDefinition definition = model().definitionIn(slot);
        // The selection highlight shows only on the wardrobe tab, where the selection is edited.
        boolean selected = session.tab == Session.Tab.WARDROBE && session.selectedSlot == slot;
        // The cell is tinted by the item's rarity when the definition is known.
        int rarityRgb = definition != null ? definition.rarity().rgb() : -1;
        Skin.slot(draw, rect, rarityRgb, selected, hovered, false);

        // A 16px icon, vertically centred. For example, a 20px tall cell puts it at y + 2.
        Rect icon = new Rect(rect.x() + 2, rect.y() + (rect.height() - 16) / 2, 16, 16);
        if (worn == null) {
            draw.fill(icon.inset(3), Theme.withAlpha(Theme.TEXT_DIM, 60));
        } else if (definition == null) {
            Thumbs.unknown(draw, icon.x(), icon.y(), 16);
        } else {
            miniThumb(draw, definition, icon);
        }

        EffectiveLoadout.Reason reason = effective.hidden().get(slot);
        // Helmet and elytra hiding gets no warning glyph. The reason still appears in the tooltip.
        boolean blocked = worn != null && reason != null
                && reason != EffectiveLoadout.Reason.HELMET
                && reason != EffectiveLoadout.Reason.ELYTRA;
        // This leaves a 3px gap after the icon and 2px at the right edge.
        Rect name = new Rect(icon.right() + 3, rect.y(), rect.right() - icon.right() - 5, rect.height());
        draw.textIn(UiText.slotName(slot), name,
                worn == null ? Theme.TEXT_DIM : Theme.TEXT_SOFT);
        if (blocked) {
            draw.glyph(Glyph.WARNING, icon.right() - 6, icon.bottom() - 6, 1, Theme.WARN);
        }
    }

    /**
     * The 16px slot icon: the thumbnail when its texture exists, otherwise a
     * rarity-tinted first letter of the name.
     */
    static void miniThumb(ThemedDraw draw, CosmeticDefinition definition, Rect icon) {
        Identifier thumb = definition.thumbnailId();
        if (Sprites.exists(thumb)) {
            draw.texture(thumb, icon.x(), icon.y(), icon.width(), icon.height(), Thumbs.THUMB, Thumbs.THUMB, 0xFFFFFFFF);
        } else {
            draw.fill(icon, Theme.withAlpha(definition.rarity().rgb(), 70));
            // Locale.ROOT keeps the upper-casing independent of the user's locale; an empty name shows "?".
            draw.textCentered((UiText.cosmeticName(definition) + "?").substring(0, 1).toUpperCase(Locale.ROOT),
                    icon, Theme.opaque(definition.rarity().rgb()));
        }
    }

    private List<String> slotTooltip(Slot slot) {
        List<String> lines = new ArrayList<>();
        WornItem worn = model().worn(slot);
        if (worn == null) {
            lines.add(UiText.slotName(slot));
            lines.add(UiText.tr("syrifen.menu.slot.empty"));
            return lines;
        }
        CosmeticDefinition definition = model().definitionIn(slot);
        // An unknown item falls back to its raw id.
        lines.add(definition != null ? UiText.cosmeticName(definition) : worn.id().toString());
        lines.add(UiText.slotName(slot)
                + (definition != null ? " - " + UiText.rarityName(definition.rarity()) : ""));
        EffectiveLoadout.Reason reason = effective.hidden().get(slot);
        if (reason != null) {
            // The key comes from the reason's name. For example, HELMET gives
            // syrifen.menu.hidden.helmet, so every Reason needs a translation.
            lines.add(UiText.tr("syrifen.menu.hidden."
                    + reason.name().toLowerCase(Locale.ROOT)));
        }
        lines.add(UiText.tr("syrifen.menu.slot.hint"));
        return lines;
    }
}
