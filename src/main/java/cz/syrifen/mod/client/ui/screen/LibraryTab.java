/*
 * Browses the cosmetics the player owns in a scrollable thumbnail grid, with category chips, a
 * search field, sort and favourites-only toggles, and an info panel with wear and colour buttons.
 * build lays out widgets from a LibraryLayout, and each control edits session.query and then calls
 * refresh, which recomputes items and the GridMetrics and clamps session.libraryScroll. Query,
 * scroll position and selection live in the shared Session so they survive a rebuild, while the
 * layout, grid and widgets are recreated each time build runs. hovered is recomputed on every grid
 * render and read afterwards by renderInfo.
 */
package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.draw.Glyph;
import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.Thumbs;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.model.ColorEditor;
import cz.syrifen.mod.client.ui.model.GridMetrics;
import cz.syrifen.mod.client.ui.model.Library;
import cz.syrifen.mod.client.ui.model.LibraryLayout;
import cz.syrifen.mod.client.ui.model.LibraryQuery;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.client.ui.widget.ButtonWidget;
import cz.syrifen.mod.client.ui.widget.ChipWidget;
import cz.syrifen.mod.client.ui.widget.Clicks;
import cz.syrifen.mod.client.ui.widget.ScrollBarWidget;
import cz.syrifen.mod.core.Rarity;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.api.WardrobeServices;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.CosmeticRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** The collection tab: search, category chips, sort, the thumbnail grid + scrollbar, and the info/action panel. */
final class LibraryTab implements TabView {

    /**
     * Width in pixels of the scrollbar strip on the grid's right edge; refresh subtracts it from
     * the view width so no cell sits under the bar.
     */
    private static final int SCROLLBAR = 5;

    /**
     * Holds the state that outlives this object: query, libraryScroll, selectedCosmetic and
     * selectedSlot; every field below is rebuilt or recomputed from it.
     */
    private final Session session;
    private WardrobeScreen screen;
    private LibraryLayout layout;
    private EditBox search;
    /**
     * The filtered list in display order; every grid index, hover index and keyboard target is a
     * position in this list.
     */
    private List<CosmeticDefinition> items = List.of();
    private GridMetrics grid;
    private Rect gridArea = Rect.EMPTY;
    /**
     * Index under the pointer as of the last grid render, or -1; renderInfo shows this item in
     * preference to the selection.
     */
    private int hovered = -1;

    LibraryTab(Session session) {
        this.session = session;
    }

    private WardrobeModel model() {
        return session.model();
    }

    private LibraryQuery query() {
        return session.query;
    }

    @Override
    public void build(WardrobeScreen screen, Rect area) {
        this.screen = screen;

        // An open category can disappear when the library reloads: fall back to All.
        session.query = query().withCategory(Library.validCategory(ownedCosmetics(), query().category()));

        // Only OWNED items populate the filter chips: a category holding nothing you own is useless in the
        // collection view.
        final List<Library.Chip> chips = Library.chips(ownedCosmetics());
        // Labels are built before the layout because LibraryLayout.compute sizes each chip from
        // its text width, and the same label list then feeds the widgets so text and rectangle
        // stay paired by index.
        final List<String> labels = new ArrayList<>();
        for (final Library.Chip chip : chips) {
            labels.add(chipLabel(chip));
        }
        layout = LibraryLayout.compute(area, labels, Minecraft.getInstance().font::width);

        for (int i = 0; i < chips.size(); i++) {
            // Captured per iteration for the lambdas below; a null category is the All chip, as
            // chipLabel shows.
            final String category = chips.get(i).category();
            screen.add(new ChipWidget(labels.get(i), false,
                () -> Objects.equals(query().category(), category),
                () -> {
                    // refresh clamps the old scroll against the new item count, and the scroll is
                    // then reset to the top of the new result.
                    session.query = query().withCategory(category);
                    refresh();
                    session.libraryScroll = 0;
                }).at(layout.chips().get(i)).tooltip(() -> List.of(chipTooltip(category))));
        }

        search = new EditBox(Minecraft.getInstance().font,
            layout.searchField().x() + 4, layout.searchField().y() + 4,
            layout.searchField().width() - 8, 10, Component.translatable("syrifen.menu.search"));
        search.setHint(Component.translatable("syrifen.menu.search.hint"));
        search.setMaxLength(40);
        // Restores the search text kept in session.query so a rebuild does not clear the field.
        search.setValue(query().search());
        // The responder runs on each edit, so the grid filters as the player types and jumps back
        // to the top.
        search.setResponder(text -> {
            session.query = query().withSearch(text);
            refresh();
            session.libraryScroll = 0;
        });
        screen.addInput(search);

        screen.add(new ButtonWidget(
            () -> UiText.tr("syrifen.menu.sort", UiText.tr("syrifen.menu.sort." + query().sort().id())),
            () -> {
                // Sort cycles through its values; the scroll is not reset, only clamped by
                // refresh.
                session.query = query().withSort(query().sort().next());
                refresh();
            }).at(layout.sortButton()).tooltip(() -> List.of(UiText.tr("syrifen.menu.sort.tooltip"))));

        screen.add(new ButtonWidget(Glyph.STAR_FILLED,
            () -> {
                // Flipping favourites-only can shrink or grow items, so refresh must clamp the
                // scroll.
                session.query = query().withFavoritesOnly(!query().favoritesOnly());
                refresh();
            }).onWhen(() -> query().favoritesOnly()).at(layout.favoritesButton())
            .tooltip(() -> List.of(UiText.tr("syrifen.menu.favorites.only"),
                UiText.tr("syrifen.menu.favorites.only.tooltip"))));

        // gridArea must be set before refresh, because refresh sizes the grid from it; the
        // scrollbar below then reads the resulting grid.
        gridArea = layout.grid();
        refresh();

        // A full-height strip at the grid's right edge; for a grid at x=100 and width 200 the bar
        // spans x=295 to 300.
        final Rect scroll = new Rect(gridArea.right() - SCROLLBAR, gridArea.y(), SCROLLBAR, gridArea.height());
        // The suppliers read grid each time they are called, so they follow the new GridMetrics
        // that every refresh creates; dragged values go through clampScroll.
        screen.add(new ScrollBarWidget(() -> session.libraryScroll, () -> grid.maxScroll(), () -> gridArea.height(),
            value -> session.libraryScroll = grid.clampScroll(value)).at(scroll));

        // The layout can leave the info panel empty, and then neither the panel nor its buttons
        // appear.
        if (!layout.info().isEmpty()) {
            addInfoButtons();
        }
    }

    private String chipLabel(final Library.Chip chip) {
        return chip.category() == null
            ? UiText.tr("syrifen.menu.category.all")
            : UiText.categoryName(chip.category());
    }

    private String chipTooltip(final String category) {
        final CosmeticRegistry owned = ownedCosmetics();
        // A null category is All, counted as every owned definition.
        final int count = category == null ? owned.size() : owned.byCategory(category).size();
        return UiText.tr("syrifen.menu.category.count", count);
    }

    private void addInfoButtons() {
        final Rect info = layout.info();
        // Both buttons are 58 wide, ending 4 px inside the panel's right edge (right - 62 + 58);
        // the colours button sits 20 px below the wear button.
        final Rect wear = new Rect(info.right() - 62, info.y() + 5, 58, 16);
        final Rect colours = new Rect(info.right() - 62, info.y() + 25, 58, 16);

        screen.add(new ButtonWidget(
            () -> UiText.tr(selectedWorn() ? "syrifen.menu.takeoff" : "syrifen.menu.wear"),
            () -> {
                // The selection is re-read at click time, so a stale or missing id simply does
                // nothing.
                final CosmeticDefinition selected = selected();
                if (selected != null) {
                    model().toggle(selected);
                }
            })
            .accent(true).enabledWhen(() -> selected() != null).at(wear));

        screen.add(new ButtonWidget(() -> UiText.tr("syrifen.menu.colors"),
            () -> {
                final CosmeticDefinition selected = selected();
                if (selected == null) {
                    return;
                }
                // The cosmetic is equipped and its slot selected before switching tabs, so the
                // wardrobe tab opens on that slot with it worn.
                model().equip(selected);
                session.selectedSlot = selected.slot();
                screen.switchTab(Session.Tab.WARDROBE);
            })
            .enabledWhen(() -> selected() != null && !ColorEditor.channels(selected()).isEmpty())
            .at(colours).tooltip(() -> List.of(UiText.tr("syrifen.menu.colors.tooltip"))));
    }

    /** The collection the menu browses: definitions you own. Everything else in the registry is never shown. */
    private static CosmeticRegistry ownedCosmetics() {
        return WardrobeData.current().cosmetics().filter(WardrobeServices.owned);
    }

    @Override
    public void refresh() {
        // Rebuilds the visible list from the owned registry using the current query, cosmetic
        // names and favourite state.
        items = Library.apply(ownedCosmetics(), query(), UiText::cosmeticName, model()::isFavorite);

        // The grid loses the scrollbar width and 1 px of border on each side; a 200-px-wide area
        // leaves a 193-px view, and the height loses the 2 border pixels.
        final int viewWidth = gridArea.width() - SCROLLBAR - 2;
        // The cell size must match the one cellRect uses, or clicks and hover land on the wrong
        // cell.
        grid = new GridMetrics(viewWidth, gridArea.height() - 2, LibraryLayout.CELL, 2, items.size());
        // The item count may have shrunk, so the kept scroll offset is pulled back into range.
        session.libraryScroll = grid.clampScroll(session.libraryScroll);
    }

    private CosmeticDefinition selected() {
        // Resolves against the full registry, not the owned list, so the result need not be in
        // items; key then sees -1 from indexOf.
        return session.selectedCosmetic == null ? null : WardrobeData.current().cosmetics().get(session.selectedCosmetic);
    }

    private boolean selectedWorn() {
        return session.selectedCosmetic != null && model().isWorn(session.selectedCosmetic);
    }

    @Override
    public void render(final ThemedDraw d, final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float partialTick) {
        // The search box is drawn here, over an inset frame, rather than as one of the screen's
        // widgets.
        Skin.inset(d, layout.searchField());
        search.extractRenderState(graphics, mouseX, mouseY, partialTick);

        if (!gridArea.isEmpty()) {
            renderGrid(d, mouseX, mouseY);
        }
        if (!layout.info().isEmpty()) {
            renderInfo(d);
        }
    }

    private void renderGrid(final ThemedDraw d, final int mouseX, final int mouseY) {
        Skin.inset(d, gridArea);
        final Rect view = gridArea.inset(1);
        // Updated first on every frame so renderInfo, which runs after this, shows the item under
        // the pointer.
        hovered = indexAt(mouseX, mouseY);

        if (items.isEmpty()) {
            renderEmpty(d, view);
            return;
        }

        // Clipping keeps partly scrolled rows from spilling outside the view.
        d.clip(view);
        final int scroll = session.libraryScroll;
        for (int row = grid.firstVisibleRow(scroll); row <= grid.lastVisibleRow(scroll); row++) {
            for (int column = 0; column < grid.columns(); column++) {
                // Row-major order: with 4 columns, row 2 column 1 is index 9; the last row may be
                // partial, hence the break.
                final int index = row * grid.columns() + column;
                if (index >= items.size()) {
                    break;
                }
                renderCell(d, items.get(index), cellRect(index), index == hovered, mouseX, mouseY);
            }
        }
        d.unclip();
    }

    /**
     * The +1 offsets skip the inset border and must match the offsets indexAt subtracts.
     */
    private Rect cellRect(final int index) {
        return new Rect(gridArea.x() + 1 + grid.cellX(index),
            gridArea.y() + 1 + grid.cellY(index, session.libraryScroll), LibraryLayout.CELL, LibraryLayout.CELL);
    }

    private int indexAt(final double x, final double y) {
        if (gridArea.isEmpty() || grid == null || !gridArea.contains(x, y)) {
            return -1;
        }
        // Converts to view coordinates with the same 1-px border offset cellRect adds.
        return grid.indexAt(x - gridArea.x() - 1.0, y - gridArea.y() - 1.0, session.libraryScroll);
    }

    private void renderCell(final ThemedDraw d, final CosmeticDefinition definition, final Rect cell,
                            final boolean hover, final int mouseX, final int mouseY) {
        final boolean worn = model().isWorn(definition.id());
        final boolean selected = definition.id().equals(session.selectedCosmetic);
        // Rarity colours the frame.
        Skin.slot(d, cell, definition.rarity().rgb(), selected, hover, definition.rarity() == Rarity.SPECIAL);
        Thumbs.cosmetic(d, definition, cell.x() + 1, cell.y() + 1);

        // Worn items get a 9x9 check badge in the top-left corner, clear of the star in the
        // top-right.
        if (worn) {
            final Rect badge = new Rect(cell.x() + 2, cell.y() + 2, 9, 9);
            d.fill(badge, Theme.ACCENT_DARK);
            d.glyph(Glyph.CHECK, badge, Theme.TEXT);
        }

        final boolean favorite = model().isFavorite(definition.id());
        // Favourites always show a filled star; other cells show an empty star only while hovered,
        // at full alpha when the pointer is on the star itself and alpha 140 otherwise.
        if (favorite || hover) {
            final Rect star = starRect(cell);
            d.glyph(favorite ? Glyph.STAR_FILLED : Glyph.STAR_EMPTY, star,
                favorite ? 0xFFD9A441 : Theme.withAlpha(Theme.TEXT, star.contains(mouseX, mouseY) ? 255 : 140));
        }
    }

    private static Rect starRect(final Rect cell) {
        // The same rectangle is used for drawing and for the click test in clicked.
        return new Rect(cell.right() - 12, cell.y() + 1, 11, 11);
    }

    private void renderEmpty(final ThemedDraw d, final Rect view) {
        // An empty grid has several causes, each with its own message: no data at all, an empty
        // favourites view, or a filter hiding everything.
        final boolean fullyEmpty = WardrobeData.current().cosmetics().isEmpty();
        // The favourites message appears only when favourites-only is the sole active filter; any
        // search text or category picks the filter message.
        final String key = fullyEmpty ? "syrifen.menu.empty.library"
            : (query().favoritesOnly() && query().search().isEmpty() && query().category() == null)
            ? "syrifen.menu.empty.favorites" : "syrifen.menu.empty.filter";
        // Insets the text vertically to sit near the middle: a 100-px view leaves a band 28 px
        // tall.
        d.paragraph(UiText.tr(key), view.inset(8, view.height() / 2 - 14), Theme.TEXT_MUTED);
    }

    private void renderInfo(final ThemedDraw d) {
        final Rect info = layout.info();
        Skin.inset(d, info);
        // The bounds check guards a hover index left over from before a refresh shrank items; with
        // no hover, the selection is shown.
        final CosmeticDefinition definition = hovered >= 0 && hovered < items.size()
            ? items.get(hovered) : selected();

        if (definition == null) {
            d.paragraph(UiText.tr("syrifen.menu.info.none"), info.inset(6, 6).beforeRight(64), Theme.TEXT_DIM);
            return;
        }

        Thumbs.cosmetic(d, definition, info.x() + 4, info.y() + 7);
        // Text starts right of the 32-px thumbnail plus 4 and 6 px margins, and stops 66 px before
        // the right edge to stay clear of the 58-px buttons.
        final int textLeft = info.x() + 4 + 32 + 6;
        final int textWidth = info.right() - 66 - textLeft;

        d.textIn(UiText.cosmeticName(definition), new Rect(textLeft, info.y() + 3, textWidth, 11),
            Theme.opaque(definition.rarity().rgb()));
        d.textIn(UiText.tr("syrifen.menu.info.line", UiText.slotName(definition.slot()),
                UiText.rarityName(definition.rarity())),
            new Rect(textLeft, info.y() + 14, textWidth, 10), Theme.TEXT_MUTED);

        final String description = UiText.cosmeticDescription(definition);
        if (!description.isEmpty()) {
            d.paragraph(description, new Rect(textLeft, info.y() + 25, textWidth, info.height() - 27), Theme.TEXT_DIM);
        }
    }

    @Override
    public List<String> tooltipAt(final int mouseX, final int mouseY) {
        final int index = indexAt(mouseX, mouseY);
        if (index < 0 || index >= items.size()) {
            return null;
        }
        final CosmeticDefinition definition = items.get(index);
        final List<String> lines = new ArrayList<>();
        lines.add(UiText.cosmeticName(definition));
        lines.add(UiText.tr("syrifen.menu.info.line", UiText.slotName(definition.slot()), UiText.rarityName(definition.rarity())));
        final String description = UiText.cosmeticDescription(definition);
        if (!description.isEmpty()) {
            lines.add(description);
        }
        // The last line tells the player what a click will do, which differs for worn items.
        lines.add(UiText.tr(model().isWorn(definition.id()) ? "syrifen.menu.cell.hint.worn" : "syrifen.menu.cell.hint"));
        return lines;
    }

    @Override
    public boolean clicked(final double x, final double y, final int button, final boolean doubleClick) {
        final int index = indexAt(x, y);
        if (index < 0 || index >= items.size()) {
            return false;
        }
        final CosmeticDefinition definition = items.get(index);
        // Any click on a cell selects it before its action is decided.
        session.selectedCosmetic = definition.id();

        final Rect cell = cellRect(index);
        // A right click anywhere on the cell, or a left click on the star, toggles the favourite;
        // an ordinary left click toggles wearing.
        if (button == 1 || (button == 0 && starRect(cell).contains(x, y))) {
            model().toggleFavorite(definition.id());
            refresh(); // favorites-only view may now drop this cell
        } else if (button == 0 && !doubleClick) {
            model().toggle(definition);
        }
        Clicks.click();
        return true;
    }

    @Override
    public boolean scrolled(final double x, final double y, final double amount) {
        if (!gridArea.contains(x, y)) {
            return false;
        }
        // Each scroll event moves half a grid stride whatever its magnitude, upward for positive
        // amounts; with stride 34 that is 17 px, and Java's truncation makes it 16 px for stride
        // 33.
        session.libraryScroll = grid.clampScroll(session.libraryScroll - (int) Math.signum(amount) * grid.stride() / 2);
        return true;
    }

    @Override
    public boolean key(final KeyEvent event) {
        // With nothing shown, keys fall through to the screen.
        if (items.isEmpty()) {
            return false;
        }
        // current is -1 when nothing is selected or the selection is outside the filtered list;
        // left, right, up and down then all land on item 0.
        final int current = items.indexOf(selected());
        int target = current;
        if (event.isLeft()) {
            target = Math.max(0, current - 1);
        } else if (event.isRight()) {
            target = Math.min(items.size() - 1, current + 1);
        } else if (event.isUp()) {
            target = current < 0 ? 0 : Math.max(0, current - grid.columns());
        } else if (event.isDown()) {
            target = current < 0 ? 0 : Math.min(items.size() - 1, current + grid.columns());
        } else if (event.isConfirmation() || event.isSelection()) {
            final CosmeticDefinition selected = selected();
            if (selected == null) {
                return false;
            }
            model().toggle(selected);
            return true;
        } else {
            return false;
        }
        if (target < 0) {
            target = 0;
        }
        session.selectedCosmetic = items.get(target).id();
        // Moves the scroll just enough to bring the newly selected cell's row into view.
        session.libraryScroll = grid.scrollToShow(target, session.libraryScroll);
        return true;
    }

    @Override
    public String hint() {
        return UiText.tr("syrifen.menu.hint.library");
    }
}
