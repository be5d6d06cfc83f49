/*
 * Runs an emote picker tab. build() reads the emote catalog and creates category chips, a search
 * field, a scrollbar, play and assign buttons, and one widget per wheel place; it then calls
 * refresh(), which filters the catalog into items and recomputes the grid metrics. Category,
 * search text, scroll offset, selection and preview all live in the shared Session, so a rebuilt
 * tab comes back where the user left it. Rendering, tooltips, clicks, wheel scrolling and arrow
 * keys all turn screen points into list indexes through the same grid metrics and scroll offset.
 * build() has to run before render() or the input handlers, because layout, search and grid are
 * only set there.
 */
package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Sprites;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.Thumbs;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.model.EmoteBoard;
import cz.syrifen.mod.client.ui.model.EmoteTabLayout;
import cz.syrifen.mod.client.ui.model.GridMetrics;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.client.ui.widget.ButtonWidget;
import cz.syrifen.mod.client.ui.widget.ChipWidget;
import cz.syrifen.mod.client.ui.widget.Clicks;
import cz.syrifen.mod.client.ui.widget.CustomWidget;
import cz.syrifen.mod.client.ui.widget.ScrollBarWidget;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The Emotes tab: a scrollable thumbnail grid, a category row, and the preview/assignment.
 *
 * <p>The catalog is read live on every rebuild.</p>
 */
final class EmotesTab implements TabView {

    /** A thin scrollbar strip beside the grid. */
    private static final int SCROLLBAR         = 5;

    /**
     * The callbacks below write their state into this session rather than into the tab, so the
     * state outlives any single build.
     */
    private final Session session;

    private WardrobeScreen screen;
    /**
     * Null until build() runs; render() and renderInfo() read its rects without checking.
     */
    private EmoteTabLayout layout;
    private EditBox search;
    /**
     * The filtered, ordered list shown in the grid. It starts empty, so key() returns false until
     * refresh() has run.
     */
    private List<EmoteDefinition> items = List.of();
    /**
     * Rebuilt on every refresh(), because its column count and maximum scroll depend on how many
     * items passed the filter.
     */
    private GridMetrics grid;
    /**
     * Starts as Rect.EMPTY, so indexAt() returns -1 until build() assigns the real grid rect.
     */
    private Rect gridArea = Rect.EMPTY;

    EmotesTab(final Session session) {
        this.session = session;
    }

    private WardrobeModel model() {
        return this.session.model();
    }

    /**
     * The selection is stored as an id and looked up in the current catalog on each call, so it
     * stays an id across catalog changes.
     */
    private EmoteDefinition selected() {
        return this.session.selectedEmote == null
                ? null : WardrobeData.current().emotes().get(this.session.selectedEmote);
    }

    @Override
    public void build(final WardrobeScreen screen, final Rect area) {
        this.screen = screen;
        final List<EmoteDefinition> all = WardrobeData.current().emotes().all();
        final List<String> categories = EmoteBoard.categories(all);

        // A remembered category that no longer exists in the catalog is dropped back to null
        // ("all"), so the filter cannot end up empty with no chip lit.
        if (this.session.emoteCategory != null && !categories.contains(this.session.emoteCategory)) {
            this.session.emoteCategory = null;
        }

        final List<String> labels = new ArrayList<>();
        labels.add(UiText.tr("syrifen.menu.category.all"));
        for (final String category : categories) {
            labels.add(UiText.emoteCategoryName(category));
        }

        // The layout measures each label with the font's width function so that chips can be sized
        // to their text.
        this.layout = EmoteTabLayout.compute(area, Loadout.EMOTE_PLACES, labels, Minecraft.getInstance().font::width);

        for (int i = 0; i < labels.size(); i++) {
            // A null category means no category filter; the chip's lit check compares with
            // Objects.equals, which also handles that null.
            final String category = i == 0 ? null : categories.get(i - 1);
            screen.add(new ChipWidget(labels.get(i), false,
                    () -> Objects.equals(this.session.emoteCategory, category),
                    () -> {
                        this.session.emoteCategory = category;
                        // A new category changes the list, so scrolling resets to the top before
                        // refresh() rebuilds the grid.
                        this.session.emoteScroll = 0;
                        refresh();
                    }).at(this.layout.chips().get(i)));
        }

        // The search box's frame is painted in render().
        final Rect field = this.layout.searchField();
        // The text sits 4 px inside the painted frame on every side, and its height of 10 fits one
        // line of text.
        this.search = new EditBox(Minecraft.getInstance().font,
                field.x() + 4, field.y() + 4,
                field.width() - 8, 10,
                Component.translatable("syrifen.menu.search"));
        this.search.setHint(Component.translatable("syrifen.menu.search.hint"));
        this.search.setMaxLength(40);
        this.search.setValue(this.session.emoteSearch);
        this.search.setResponder(text -> {
            this.session.emoteSearch = text;
            this.session.emoteScroll = 0;
            refresh();
        });
        screen.addInput(this.search);

        // gridArea has to be set before refresh(), because GridMetrics is sized from its width and
        // height.
        this.gridArea = this.layout.grid();
        refresh();

        // The scrollbar reads through suppliers, so it follows the new grid after each refresh();
        // values it writes are clamped to the grid's range.
        screen.add(new ScrollBarWidget(
                () -> this.session.emoteScroll,
                () -> this.grid.maxScroll(),
                () -> this.gridArea.height(),
                value -> this.session.emoteScroll = this.grid.clampScroll(value))
                .at(new Rect(this.gridArea.right() - SCROLLBAR,
                        this.gridArea.y(), SCROLLBAR, this.gridArea.height())));

        // The label is re-evaluated each time, so the same button reads "stop" while the selected
        // emote is previewing.
        screen.add(new ButtonWidget(
                () -> UiText.tr(playing() ? "syrifen.menu.emote.stop" : "syrifen.menu.emote.play"),
                () -> {
                    final EmoteDefinition emote = selected();
                    if (emote == null) {
                        return;
                    }
                    // Pressing again stops the preview.
                    if (playing()) {
                        // Clearing previewEmote ends the preview; otherwise the selected emote
                        // starts previewing.
                        this.session.previewEmote = null;
                    } else {
                        this.session.playPreview(emote.id());
                    }
                })
                .accent(true)
                .enabledWhen(() -> selected() != null)
                .at(this.layout.playButton())
                .tooltip(() -> List.of(UiText.tr("syrifen.menu.emote.play.tooltip"))));

        // The button is enabled only when an emote is selected and the wheel has a free place; the
        // tooltip explains which of the two is missing.
        screen.add(new ButtonWidget(() -> UiText.tr("syrifen.menu.emote.assign"), this::assignToFreePlace)
                .enabledWhen(() -> selected() != null && freePlace() >= 0)
                .at(this.layout.assignButton())
                .tooltip(() -> List.of(UiText.tr(freePlace() >= 0
                        ? "syrifen.menu.emote.assign.tooltip" : "syrifen.menu.emote.assign.full"))));

        // Each widget captures its own place index, which it passes to the paint, click and
        // tooltip helpers.
        for (int i = 0; i < this.layout.places().size(); i++) {
            final int place = i;
            screen.add(new CustomWidget(
                    (d, r, hover) -> paintPlace(d, r, place, hover),
                    button -> clickPlace(place, button))
                    .at(this.layout.places().get(i))
                    .tooltip(() -> placeTooltip(place)));
        }
    }

    /** Whether the selected emote is the one currently being previewed. */
    private boolean playing() {
        // Previewing some other emote does not count as playing, so the button then offers play
        // again.
        return this.session.previewEmote != null
                && this.session.previewEmote.equals(this.session.selectedEmote);
    }

    /** First wheel slot free of an emote, or -1 when the whole wheel is taken. */
    private int freePlace() {
        // Empty wheel slots hold the Loadout.NO_EMOTE sentinel. For wheel [a, NO_EMOTE, b] this
        // returns 1.
        final List<Identifier> wheel = model().loadout().emotes();
        for (int i = 0; i < wheel.size(); i++) {
            if (Loadout.NO_EMOTE.equals(wheel.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void assignToFreePlace() {
        final EmoteDefinition emote = selected();
        final int place = freePlace();
        // The selection and free place are checked again here in case either changed after the
        // button's enabled state was last computed.
        if (emote != null && place >= 0) {
            model().assignEmote(place, emote.id());
        }
    }

    /** Right click clears a slot; left click assigns the selection, or selects the slot's emote. */
    private boolean clickPlace(final int place, final int button) {
        // Button 1 is the right mouse button; any other button follows the left-click path below.
        final Identifier there = model().loadout().emotes().get(place);

        if (button == 1) {
            if (Loadout.NO_EMOTE.equals(there)) {
                return false;
            }
            model().clearEmote(place);
            return true;
        }

        final EmoteDefinition emote = selected();
        // A selected emote overwrites the slot even if it is occupied. When the slot already holds
        // the selection, the code falls through and re-selects it, which restarts its preview.
        if (emote != null && !emote.id().equals(there)) {
            model().assignEmote(place, emote.id());
            return true;
        }
        if (!Loadout.NO_EMOTE.equals(there)) {
            select(there);
            return true;
        }
        // An empty slot clicked with nothing selected is not consumed.
        return false;
    }

    /** Selects an emote and previews it if it is in the catalog. */
    private void select(final Identifier id) {
        this.session.selectedEmote = id;
        // An id missing from the catalog still becomes the selection, but no preview starts for
        // it.
        if (WardrobeData.current().emotes().contains(id)) {
            this.session.playPreview(id);
        }
    }

    @Override
    public void refresh() {
        // Filtering matches the search text against display names from UiText.emoteName, not
        // against raw ids.
        this.items = EmoteBoard.filter(WardrobeData.current().emotes().all(),
                this.session.emoteCategory, this.session.emoteSearch, UiText::emoteName);

        // The scrollbar strip sits INSIDE the grid rect; the columns must be computed
        // against the usable width, or the rightmost column bleeds under the bar.
        this.grid = new GridMetrics(
                this.gridArea.width() - SCROLLBAR - 2,
                this.gridArea.height() - 2, EmoteTabLayout.CELL, 2, this.items.size());
        // The filtered list may have shrunk, so the old scroll offset is clamped into the new
        // range.
        this.session.emoteScroll = this.grid.clampScroll(this.session.emoteScroll);
    }

    @Override
    public void render(final ThemedDraw d, final GuiGraphicsExtractor graphics,
            final int mouseX, final int mouseY, final float partialTick) {
        // The search field's frame is drawn before the EditBox so that the box's text lands on top
        // of it.
        Skin.inset(d, this.layout.searchField());
        this.search.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderGrid(d, mouseX, mouseY);
        renderInfo(d);
    }

    private void renderGrid(final ThemedDraw d, final int mouseX, final int mouseY) {
        Skin.inset(d, this.gridArea);
        // The 1 px inset keeps cells off the frame, and clipping to this view cuts off rows that
        // are only partly scrolled into view.
        final Rect view = this.gridArea.inset(1);

        if (this.items.isEmpty()) {
            // An empty catalog and a filter that matches nothing get different messages.
            final boolean none = WardrobeData.current().emotes().all().isEmpty();
            // The vertical inset roughly centres the message. A 100 px view gives max(2, 50 - 14)
            // = 36 px above and below.
            d.paragraph(UiText.tr(none ? "syrifen.menu.empty.emotes" : "syrifen.menu.empty.filter"),
                    view.inset(8, Math.max(2, view.height() / 2 - 14)), Theme.TEXT_MUTED);
            return;
        }

        // The hovered index is worked out once per frame, before the loop, so each cell just
        // compares against it.
        final int hovered = indexAt(mouseX, mouseY);
        d.clip(view);
        final int scroll = this.session.emoteScroll;
        // Only the rows that the current scroll offset makes visible are visited.
        for (int row = this.grid.firstVisibleRow(scroll); row <= this.grid.lastVisibleRow(scroll); row++) {
            for (int column = 0; column < this.grid.columns(); column++) {
                final int index = row * this.grid.columns() + column;
                // The last row may be only partly filled, so the loop stops at the end of the
                // list.
                if (index >= this.items.size()) {
                    break;
                }
                final EmoteDefinition emote = this.items.get(index);
                final Rect cell = cellRect(index);
                Skin.slot(d, cell, -1,
                        emote.id().equals(this.session.selectedEmote), index == hovered, false);
                Thumbs.emote(d, emote, cell.x() + 1, cell.y() + 1);

                // Badge with the wheel slot number of an assigned emote.
                final int place = EmoteBoard.placeOf(model().loadout(), emote.id());
                if (place >= 0) {
                    final Rect badge = new Rect(cell.x() + 2, cell.y() + 2, 9, 10);
                    d.fill(badge, Theme.ACCENT_DARK);
                    d.textCentered(String.valueOf(place + 1), badge, Theme.TEXT);
                }
            }
        }
        d.unclip();
    }

    /** The cell rect of one item. */
    private Rect cellRect(final int index) {
        // The +1 offsets match the 1 px frame that refresh() left out of the grid size.
        return new Rect(
                this.gridArea.x() + 1 + this.grid.cellX(index),
                this.gridArea.y() + 1 + this.grid.cellY(index, this.session.emoteScroll),
                EmoteTabLayout.CELL, EmoteTabLayout.CELL);
    }

    /** The item index under a point, or -1. */
    private int indexAt(final double x, final double y) {
        // Points outside the grid, or calls made before build(), return -1 and are not hit-tested.
        if (this.gridArea.isEmpty() || this.grid == null || !this.gridArea.contains(x, y)) {
            return -1;
        }
        // The point is moved into grid-local space, inside the 1 px frame, before the metrics
        // apply the scroll offset.
        return this.grid.indexAt(x - this.gridArea.x() - 1D, y - this.gridArea.y() - 1D, this.session.emoteScroll);
    }

    /** The line under the grid for the selected emote. */
    private void renderInfo(final ThemedDraw d) {
        // The info line stops short of the play button.
        final Rect info = this.layout.info();
        // The info box ends 3 px left of the play button. If the button sits left of the info
        // rect, the width is held at 0.
        final Rect text = new Rect(info.x(), info.y(),
                Math.max(0, this.layout.playButton().x() - 3 - info.x()), info.height());
        Skin.inset(d, text);
        final EmoteDefinition emote = selected();
        if (emote == null) {
            d.textIn(UiText.tr("syrifen.menu.emote.none"), text.inset(5, 0), Theme.TEXT_DIM);
            return;
        }
        d.textIn(UiText.emoteName(emote), new Rect(text.x() + 5, text.y() + 1, text.width() - 8, 10), Theme.TEXT);
        // The emote length is divided by 20 to give seconds, so 50 becomes "2.5". Locale.ROOT
        // keeps the decimal separator a dot.
        final String seconds = String.format(Locale.ROOT, "%.1f", emote.length() / 20D);
        d.textIn(UiText.tr(emote.loop() ? "syrifen.menu.emote.line.loop" : "syrifen.menu.emote.line",
                seconds, UiText.emoteCategoryName(emote.category())),
                new Rect(text.x() + 5, text.y() + 10, text.width() - 8, 10), Theme.TEXT_DIM);
    }

    /** Paints one wheel slot of the assignment row. */
    private void paintPlace(final ThemedDraw d, final Rect r, final int place, final boolean hover) {
        final Identifier id = model().loadout().emotes().get(place);
        final boolean empty = Loadout.NO_EMOTE.equals(id);
        // A slot is lit only when it holds the currently selected emote; empty slots are never
        // lit.
        final boolean selectedHere = !empty && id.equals(this.session.selectedEmote);
        Skin.slot(d, r, -1, selectedHere, hover, false);
        // The 1-based slot number is drawn in the top-left corner whether or not the slot is
        // filled.
        d.textIn(String.valueOf(place + 1), new Rect(r.x() + 2, r.y() + 1, 8, 9), Theme.TEXT_DIM);

        if (empty) {
            return;
        }
        final EmoteDefinition emote = WardrobeData.current().emotes().get(id);
        // A 16 px icon, centred horizontally, with its bottom 2 px above the slot's bottom edge.
        final Rect icon = new Rect(r.x() + (r.width() - 16) / 2, r.bottom() - 18, 16, 16);
        if (emote == null) {
            // The assigned emote is not in the current catalog.
            Thumbs.unknown(d, icon.x(), icon.y(), 16);
            return;
        }
        final Identifier texture = emote.iconId();
        if (Sprites.exists(texture)) {
            d.texture(texture, icon.x(), icon.y(), 16, 16, 16, 16, 0xffffffff);
        } else {
            // If the icon texture is missing, the upper-cased first letter of the name is shown
            // instead. The appended "?" keeps substring valid, so an empty name shows "?".
            d.textCentered((UiText.emoteName(emote) + "?").substring(0, 1).toUpperCase(Locale.ROOT),
                    icon, Theme.ACCENT_LIGHT);
        }
    }

    private List<String> placeTooltip(final int place) {
        final Identifier id = model().loadout().emotes().get(place);
        final List<String> lines = new ArrayList<>();
        // The heading uses the 1-based slot number, as in the painted slot.
        lines.add(UiText.tr("syrifen.menu.emote.place", place + 1));
        if (Loadout.NO_EMOTE.equals(id)) {
            lines.add(UiText.tr(selected() != null
                    ? "syrifen.menu.emote.place.empty.assign" : "syrifen.menu.emote.place.empty"));
        } else {
            final EmoteDefinition emote = WardrobeData.current().emotes().get(id);
            // An emote that is not in the catalog is shown by its raw id.
            lines.add(emote != null ? UiText.emoteName(emote) : id.toString());
            lines.add(UiText.tr("syrifen.menu.emote.place.hint"));
        }
        return lines;
    }

    @Override
    public List<String> tooltipAt(final int mouseX, final int mouseY) {
        final int index = indexAt(mouseX, mouseY);
        // Any index outside the filtered list gives no tooltip.
        if (index < 0 || index >= this.items.size()) {
            return null;
        }
        final EmoteDefinition emote = this.items.get(index);
        final List<String> lines = new ArrayList<>();
        lines.add(UiText.emoteName(emote));
        lines.add(UiText.emoteCategoryName(emote.category()));
        lines.add(UiText.tr("syrifen.menu.emote.cell.hint"));
        return lines;
    }

    @Override
    public boolean clicked(final double x, final double y, final int button, final boolean doubleClick) {
        final int index = indexAt(x, y);
        if (index < 0 || index >= this.items.size()) {
            return false;
        }
        final EmoteDefinition emote = this.items.get(index);
        // Right click is a toggle: if the emote is already on the wheel, its slot is cleared;
        // otherwise it goes into the first free slot. With a full wheel and an unassigned emote,
        // nothing changes.
        if (button == 1) {
            // Right click toggles the assignment: a wheel slot clears, a free one fills.
            final int free = freePlace();
            final int place = EmoteBoard.placeOf(model().loadout(), emote.id());
            if (place >= 0) {
                model().clearEmote(place);
            } else if (free >= 0) {
                model().assignEmote(free, emote.id());
            }
        } else {
            select(emote.id());
        }
        // This runs for every click that hit a cell, including a right click that changed nothing.
        Clicks.click();
        return true;
    }

    @Override
    public boolean scrolled(final double x, final double y, final double amount) {
        if (!this.gridArea.contains(x, y)) {
            return false;
        }
        // Each wheel notch moves half a row stride, and a positive amount scrolls up. With a
        // stride of 34, one notch up lowers the offset by 17 before clamping.
        this.session.emoteScroll = this.grid.clampScroll(
                this.session.emoteScroll - (int) Math.signum(amount) * this.grid.stride() / 2);
        return true;
    }

    @Override
    public boolean key(final KeyEvent event) {
        if (this.items.isEmpty()) {
            return false;
        }
        // indexOf gives -1 when nothing is selected or the selection was filtered out. Any arrow
        // key then lands on item 0: for example, left computes max(0, -2) and right computes
        // min(size - 1, 0).
        final int current = this.items.indexOf(selected());
        final int target;
        if (event.isLeft()) {
            target = Math.max(0, current - 1);
        } else if (event.isRight()) {
            target = Math.min(this.items.size() - 1, current + 1);
        } else if (event.isUp()) {
            target = current < 0 ? 0 : Math.max(0, current - this.grid.columns());
        } else if (event.isDown()) {
            target = current < 0 ? 0 : Math.min(this.items.size() - 1, current + this.grid.columns());
        } else {
            return false;
        }
        select(this.items.get(Math.max(0, target)).id());
        // The scroll offset is moved just far enough to bring the newly selected cell into view.
        this.session.emoteScroll = this.grid.scrollToShow(Math.max(0, target), this.session.emoteScroll);
        return true;
    }

    @Override
    public String hint() {
        // The tab's hint text comes from a fixed translation key and does not depend on tab state.
        return UiText.tr("syrifen.menu.hint.emotes");
    }
}
