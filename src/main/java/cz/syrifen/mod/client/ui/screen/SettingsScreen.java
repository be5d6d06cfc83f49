/*
 * Shows the settings page as a scrollable list of rows built from SettingsSpec groups, with a
 * footer for the wardrobe, a two-press reset and done. build() lays each row out once at a content
 * offset, and each widget keeps a rect relative to its row. place() runs on every frame and turns
 * those offsets into screen rects using the scroll value. The scroll value is changed by the
 * scrollbar, the mouse wheel and build's clamp. Controls write to the WardrobeConfig as they are
 * used, and the config is saved when the screen is removed.
 */
package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.Screens;
import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.SettingsSpec;
import cz.syrifen.mod.client.ui.widget.ButtonWidget;
import cz.syrifen.mod.client.ui.widget.CustomWidget;
import cz.syrifen.mod.client.ui.widget.ScrollBarWidget;
import cz.syrifen.mod.client.ui.widget.SliderWidget;
import cz.syrifen.mod.client.ui.widget.Widget;
import cz.syrifen.mod.core.HelmetRule;
import cz.syrifen.mod.core.WardrobeConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

/** The settings page, built from {@link SettingsSpec}.
 *
 *  The rows are laid out once; a row is moved by its offset alone when the list
 *  scrolls. The list is clipped to its viewport, so list widgets are drawn under
 *  that clip and hidden once they leave it. */
public final class SettingsScreen extends MenuScreen {

    /** A row: a label column and a control. */
    private static final int ROW = 20;
    /**
     * Height of a group's title row.
     */
    private static final int HEADER_ROW = 16;
    /**
     * Extra space after each group; build subtracts the last group's gap from contentHeight.
     */
    private static final int GAP = 6;
    /**
     * Scrollbar width; the view gives up this width plus 2 px to make room for it.
     */
    private static final int SCROLLBAR = 5;

    /** One row, placed in viewport coordinates by the scroll offset. */
    private static final class Row {
        /**
         * Offset of the row from the top of the list, before scrolling.
         */
        final int top;
        final int height;
        final List<Widget> widgets = new ArrayList<>();
        /**
         * Parallel to widgets: each rect is relative to the row's top-left corner in the view.
         */
        final List<Rect> offsets = new ArrayList<>();
        /**
         * Parallel flag: a control is shown only while its row is fully inside the view, while
         * decoration is shown as long as any part of the row touches it.
         */
        final List<Boolean> controls = new ArrayList<>();
        /**
         * Set only for TEXT entries; the box is placed and drawn apart from the menu widgets.
         */
        EditBox input;
        Rect inputOffset;

        Row(int top, int height) {
            this.top = top;
            this.height = height;
        }

        /**
         * Adds to all three lists at once, so one index refers to the same entry in each.
         */
        void add(Widget widget, Rect offset, boolean control) {
            widgets.add(widget);
            offsets.add(offset);
            controls.add(control);
        }
    }

    private final Screen parent;
    /**
     * Controls write to this config directly; removed() saves it.
     */
    private final WardrobeConfig config = WardrobeConfig.get();
    private final List<Row> rows = new ArrayList<>();
    /**
     * Widgets that renderWidgets clips to the view; the scrollbar and footer buttons are left out,
     * so they are never clipped.
     */
    private final Set<Widget> listWidgets = new HashSet<>();

    private Rect panel = Rect.EMPTY;
    private Rect view = Rect.EMPTY;
    private int contentHeight;
    /**
     * Scroll offset in pixels, clamped to 0..maxScroll() in build, in the scrollbar setter and in
     * the wheel handler.
     */
    private int scroll;

    private boolean resetArmed;
    private long resetArmedUntil;

    /**
     * One flag shared by all TEXT rows; the responder sets it, and renderContent uses it to pick
     * the text colour.
     */
    private boolean hubUrlInvalid;

    public SettingsScreen(Screen parent) {
        super(Component.translatable("syrifen.menu.settings"));
        this.parent = parent;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Closing returns to the screen that opened this one.
        Screens.open(parent);
    }

    @Override
    public void removed() {
        // Saves whatever the controls changed each time this screen is taken down.
        config.save();
        super.removed();
    }

    @Override
    protected void build() {
        // The panel is clamped to 160..360 wide, leaving 6 px of margin on each side where the
        // window allows it. Example: a window width of 300 gives min(288, 360) = 288; a width of
        // 100 gives 160, which is wider than the window.
        int w = Math.max(160, Math.min(width - 12, 360));
        int h = Math.max(120, Math.min(height - 12, 310));
        panel = new Rect((width - w) / 2, (height - h) / 2, w, h);
        Rect footer = panel.bottom(26);
        // The view starts 26 px below the panel top, under the title, and stops 30 px above the
        // bottom, over the footer. Example: a 360 px panel gives 360 - 16 - 5 - 2 = 337 px of
        // width.
        view = new Rect(panel.x() + 8, panel.y() + 26, panel.width() - 16 - SCROLLBAR - 2,
                panel.height() - 26 - 30);

        // Rows are rebuilt on every build, but scroll is kept and then clamped at the end.
        rows.clear();
        int y = 0;
        for (SettingsSpec.Group group : SettingsSpec.groups()) {
            Row header = new Row(y, HEADER_ROW);
            header.add(new CustomWidget((d, r, hover) -> {
                d.textIn(UiText.tr(group.titleKey()), r, Theme.ACCENT_LIGHT);
                d.hairline(r.x(), r.bottom() - 1, r.width());
            }, button -> false), new Rect(0, 0, view.width(), HEADER_ROW), false);
            rows.add(header);
            // Every row advances y by its height plus 2 px of spacing.
            y += HEADER_ROW + 2;

            for (SettingsSpec.Entry entry : group.entries()) {
                rows.add(entryRow(entry, y));
                y += ROW + 2;
            }
            for (String note : group.notes()) {
                String text = UiText.tr(note);
                // The width matches the 6 px side inset of the note's paragraph. Example: 3
                // wrapped lines with a lineHeight of 9 give a height of 3 * 10 + 6 = 36.
                int lines = Math.max(1, Minecraft.getInstance().font.split(
                        FormattedText.of(text), view.width() - 12).size());
                Row row = new Row(y, lines * (Minecraft.getInstance().font.lineHeight + 1) + 6);
                row.add(new CustomWidget((d, r, hover) -> {
                    d.fill(r, Theme.withAlpha(Theme.BG_DEEP, 160));
                    d.fill(r.x(), r.y(), 2, r.height(), Theme.ACCENT_DARK);
                    d.paragraph(text, r.inset(6, 3), Theme.TEXT_MUTED);
                }, button -> false), new Rect(0, 0, view.width(), row.height), false);
                rows.add(row);
                y += row.height + 2;
            }
            y += GAP;
        }
        // With no groups, y is 0 and 0 - GAP is negative, so the max keeps contentHeight at 0.
        contentHeight = Math.max(0, y - GAP);
        // Re-clamps the kept scroll, since the content or view height may have changed.
        scroll = Math.max(0, Math.min(maxScroll(), scroll));

        listWidgets.clear();
        for (Row row : rows) {
            for (Widget widget : row.widgets) {
                add(widget);
                listWidgets.add(widget);
            }
            // The EditBox goes in through addInput, not add, so it is not in listWidgets.
            if (row.input != null) addInput(row.input);
        }

        // The suppliers read scroll and the view live, and the setter clamps the same way the
        // wheel does.
        add(new ScrollBarWidget(() -> scroll, this::maxScroll, () -> view.height(), v -> scroll = Math.max(0,
                Math.min(maxScroll(), v))).at(
                new Rect(view.right() + 2, view.y(), SCROLLBAR, view.height())));

        // Footer.
        int third = (footer.width() - 16 - 8) / 3;
        Rect bar = new Rect(footer.x() + 8, footer.y() + 3, footer.width() - 16, 18);
        add(new ButtonWidget(() -> UiText.tr("syrifen.menu.settings.wardrobe"),
                () -> WardrobeScreen.open(WardrobeScreen.Tab.LIBRARY)).at(
                new Rect(bar.x(), bar.y(), third, 18)));
        // The label reads the arm state on every frame, so it reverts once the four seconds are
        // up.
        add(new ButtonWidget(() -> UiText.tr(resetArmed && System.currentTimeMillis() < resetArmedUntil
                ? "syrifen.menu.settings.reset.sure" : "syrifen.menu.settings.reset"), this::reset).at(
                new Rect(bar.x() + third + 4, bar.y(), third, 18))
                .tooltip(() -> List.of(UiText.tr("syrifen.menu.settings.reset.tooltip"))));
        add(new ButtonWidget(() -> UiText.tr("syrifen.menu.done"), this::onClose).accent(true)
                .at(new Rect(bar.x() + 2 * (third + 4), bar.y(), bar.width() - 2 * (third + 4), 18)));
        // Positions the widgets before the first frame; renderContent repeats this on every frame.
        place();
    }

    private int maxScroll() {
        // Example: a content height of 400 and a view height of 254 allow 146 px of scrolling.
        return Math.max(0, contentHeight - view.height());
    }

    /** The first press arms the reset; a second press within four seconds does it. */
    private void reset() {
        // After a reset, hubUrlInvalid is cleared and the config is saved. rebuildWidgets then
        // makes the controls and the text box read the restored values.
        if (resetArmed && System.currentTimeMillis() < resetArmedUntil) {
            SettingsSpec.resetToDefaults(config);
            resetArmed = false;
            hubUrlInvalid = false;
            config.save();
            rebuildWidgets();
            return;
        }
        resetArmed = true;
        resetArmedUntil = System.currentTimeMillis() + 4000;
    }

    private Row entryRow(SettingsSpec.Entry entry, int top) {
        Row row = new Row(top, ROW);
        // Each control's width depends on its kind, capped at half the view. The label takes the
        // rest, less 4 px of gap and 2 px of spare. Example: a view of 337 with TEXT gives a
        // control of 150 and a label of 181.
        int controlW = Math.min(switch (entry.kind()) {
            case TOGGLE -> 44;
            case HELMET -> 96;
            case SLIDER -> 110;
            case TEXT -> 150;
        }, view.width() / 2);
        int labelW = view.width() - controlW - 6;

        row.add(new CustomWidget((d, r, hover) -> {
            if (hover) d.fill(r, Theme.withAlpha(Theme.TEXT, 14));
            d.textIn(UiText.tr(entry.nameKey()), r.inset(4, 0), hover ? Theme.TEXT : Theme.TEXT_SOFT);
        }, button -> false).tooltip(() -> List.of(UiText.tr(entry.nameKey()), UiText.tr(entry.tooltipKey()))),
                new Rect(0, 0, labelW, ROW), false);

        // One pixel of margin above and below the control.
        Rect control = new Rect(labelW + 4, 1, controlW, ROW - 2);
        switch (entry.kind()) {
            case TOGGLE -> row.add(new ButtonWidget(() -> UiText.tr(
                            SettingsSpec.getBoolean(config, entry.field()) ? "syrifen.menu.on" : "syrifen.menu.off"),
                    () -> SettingsSpec.set(config, entry.field(), !SettingsSpec.getBoolean(config, entry.field())))
                    .onWhen(() -> SettingsSpec.getBoolean(config, entry.field())), control, true);
            // The translation key is the rule's enum name, lowercased with Locale.ROOT so the
            // default locale cannot change the letters.
            case HELMET -> row.add(new ButtonWidget(() -> UiText.tr("syrifen.menu.settings.hatWithHelmet."
                            + ((HelmetRule) SettingsSpec.get(config, entry.field())).name().toLowerCase(Locale.ROOT)),
                    () -> SettingsSpec.set(config, entry.field(), SettingsSpec.nextHelmetRule(
                            (HelmetRule) SettingsSpec.get(config, entry.field())))), control, true);
            // The slider's own label is hidden; the value text is read back from the config, after
            // the value has been passed through snap.
            case SLIDER -> row.add(new SliderWidget(() -> "", entry.min(), entry.max(),
                    () -> SettingsSpec.getInt(config, entry.field()),
                    v -> SettingsSpec.set(config, entry.field(), SettingsSpec.snap(entry, v)),
                    () -> String.valueOf(SettingsSpec.getInt(config, entry.field()))).labelShown(false).step(entry.step()),
                    control, true);
            case TEXT -> {
                // The box is 8 px narrower than the control, and place offsets it by 4 px, so the
                // text sits inside the frame drawn in renderContent.
                EditBox box = new EditBox(Minecraft.getInstance().font, 0, 0, control.width() - 8, 10,
                        Component.translatable(entry.nameKey()));
                box.setMaxLength(entry.max());
                box.setHint(Component.translatable("syrifen.menu.settings.hubUrl.hint"));
                box.setValue((String) SettingsSpec.get(config, entry.field()));
                // The box shows the stored URL, which is valid.
                hubUrlInvalid = false;
                box.setResponder(text -> {
                    // Runs on each edit; invalid text stays in the box, while the config keeps the
                    // last valid value.
                    hubUrlInvalid = !SettingsSpec.validHubUrl(text);
                    // Only a valid URL is stored.
                    if (!hubUrlInvalid) SettingsSpec.set(config, entry.field(), text.strip());
                });
                // The frame is drawn by Skin.inset in renderContent.
                box.setBordered(false);
                row.input = box;
                row.inputOffset = control;
            }
        }
        return row;
    }

    /** Moves every row to the current scroll offset and hides what is outside the
     *  viewport. */
    private void place() {
        for (Row row : rows) {
            // Example: with a view.y of 100, a row.top of 40 and a scroll of 30, the row is at y
            // 110 and spans 110..130.
            int y = view.y() + row.top - scroll;
            // The control widgets need the whole row inside the view; decoration only needs to
            // overlap it, and the clip in renderWidgets cuts off the rest.
            boolean in = y >= view.y() && y + row.height <= view.bottom();
            boolean touches = y < view.bottom() && y + row.height > view.y();
            for (int i = 0; i < row.widgets.size(); i++) {
                Rect off = row.offsets.get(i);
                row.widgets.get(i).at(new Rect(view.x() + off.x(), y + off.y(), off.width(), off.height()))
                        .visible(row.controls.get(i) ? in : touches);
            }
            if (row.input != null) {
                Rect off = row.inputOffset;
                row.input.setX(view.x() + off.x() + 4);
                row.input.setY(y + off.y() + 4);
                // A hidden box is skipped in renderContent.
                row.input.visible = in;
            }
        }
    }

    @Override
    protected void renderContent(ThemedDraw d, int mouseX, int mouseY, float partialTick) {
        // Placing on every frame lets the layout follow scroll changes from both the scrollbar and
        // the wheel.
        place();
        Skin.panel(d, panel);
        String logo = UiText.tr("syrifen.menu.title");
        Rect header = new Rect(panel.x() + 10, panel.y() + 4, panel.width() - 20, 16);
        d.logo(logo, header);
        int logoW = d.textWidth(logo) + 6;
        d.textIn(UiText.tr("syrifen.menu.settings"), new Rect(header.x() + logoW, header.y(),
                Math.max(0, header.width() - logoW), header.height()), Theme.TEXT_MUTED);
        d.fill(panel.x() + 1, panel.y() + 22, panel.width() - 2, 1, Theme.BORDER);

        // Grows the view by 1 px to frame the viewport.
        Skin.inset(d, view.inset(-1));
        d.clip(view);

        // The EditBox is not one of the menu widgets, so its frame is drawn and
        // clipped here by hand.
        for (Row row : rows) {
            if (row.input == null || !row.input.visible) continue;
            Rect off = row.inputOffset;
            // Uses the same position formula as place(), drawn under the view clip.
            Rect box = new Rect(view.x() + off.x(), view.y() + row.top - scroll + off.y(),
                    off.width(), off.height());
            Skin.inset(d, box);
            // The colour is re-read each frame, so it follows the responder's flag.
            row.input.setTextColor(hubUrlInvalid ? Theme.BAD : Theme.TEXT);
            row.input.extractRenderState(d.graphics(), mouseX, mouseY, partialTick);
        }
        d.unclip();
    }

    @Override
    protected void renderWidgets(ThemedDraw d, int mouseX, int mouseY) {
        // List widgets are clipped to the viewport so a row scrolled partly out of
        // it does not spill over the header or footer.
        for (Widget widget : widgets) {
            // Only list widgets get the view clip.
            boolean list = listWidgets.contains(widget);
            if (list) d.clip(view);
            widget.render(d, mouseX, mouseY);
            if (list) d.unclip();
        }
    }

    @Override
    protected boolean contentScrolled(double mx, double my, double amount) {
        if (!panel.contains(mx, my)) return false;
        // Any wheel motion over the panel moves the list by 22 px, the height of one entry row
        // plus its spacing, whatever the size of amount. Example: a scroll of 0 with an amount of
        // -1 gives 22.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) Math.signum(amount) * 22));
        return true;
    }
}
