/*
 * Builds and drives the colour editor for the piece worn in one slot, adding its widgets to a
 * WardrobeScreen and writing every change through WardrobeModel. Clicks, typing and slider drags
 * all go through the model and then bring two views back in step with the stored colour: the
 * shared HSV working value and the hex box. The selected channel, the HSV triple and the RGB/HSV
 * mode live on the Session, so they carry over to the next panel that is built. build must run
 * before render, because render reads the layout and the hex box that build creates.
 */
package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.draw.Glyph;
import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.model.ColorEditor;
import cz.syrifen.mod.client.ui.model.ColorLayout;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.client.ui.widget.ButtonWidget;
import cz.syrifen.mod.client.ui.widget.ChipWidget;
import cz.syrifen.mod.client.ui.widget.CustomWidget;
import cz.syrifen.mod.client.ui.widget.SliderWidget;
import cz.syrifen.mod.client.ui.widget.Widget;
import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.ColorMath;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.cosmetic.CosmeticDefinition;
import cz.syrifen.mod.core.cosmetic.Palette;

import java.util.List;
import java.util.OptionalInt;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * The colouring surface for one worn piece: channel tabs, palettes, a swatch grid, a hex field,
 * quick tools, and RGB/HSV sliders when there is room for them.
 */
final class ColorPanel {

    /**
     * One generator, shared by every panel, feeds the random tool.
     */
    private static final Random RANDOM = new Random();

    private final Session session;
    private final Slot slot;
    private final CosmeticDefinition definition;

    /**
     * Both the layout and the hex box stay null until build runs.
     */
    private ColorLayout layout;
    private EditBox hex;
    /**
     * True only while syncHex writes into the box, so the responder ignores that write instead of
     * parsing it back and calling apply a second time.
     */
    private boolean updatingHex;

    ColorPanel(Session session, Slot slot, CosmeticDefinition definition) {
        this.session = session;
        this.slot = slot;
        this.definition = definition;
    }

    private WardrobeModel model() {
        return session.model();
    }

    /** The colour actually selected, with the piece's own default standing in for an unset part. */
    private int current() {
        // Reads the live tint on each call, so every widget shows changes made by any other tool
        // without a refresh step.
        return ColorEditor.colorOf(definition, model().worn(slot).tint(), session.channel);
    }

    private void apply(int rgb, boolean fromHsvSlider) {
        // setColor returns false and stores nothing when the piece does not offer the channel, and
        // this call ignores the result.
        model().setColor(slot, session.channel, rgb);
        // An HSV drag keeps its own working triple; converting back from RGB is lossy at grey.
        if (!fromHsvSlider) session.hsv = ColorMath.toHsv(rgb);
        syncHex();
    }

    /** Re-derive the HSV working value when the colour changed from another page or a quick tool. */
    private void syncHsv() {
        // Replaces the triple only when it no longer converts to the stored colour. This keeps a
        // value the player dragged to, even when several triples give the same RGB.
        if (ColorMath.fromHsv(session.hsv) != current()) {
            ColorMath.Hsv fresh = ColorMath.toHsv(current());
            // Hue is undefined at grey; keeping the old one stops the slider jumping.
            session.hsv = fresh.s() == 0 ? new ColorMath.Hsv(session.hsv.h(), 0, fresh.v()) : fresh;
        }
    }

    /** Keep the hex box in step with the colour, unless the player is typing into it. */
    private void syncHex() {
        // The focus check keeps the player's half-typed text from being overwritten on the next
        // update.
        if (hex == null || hex.isFocused()) return;
        updatingHex = true;
        hex.setValue(ColorMath.formatHex(current()));
        updatingHex = false;
    }

    /**
     * Every list of rectangles in the layout is indexed in step with the channels, palettes and
     * swatches it was computed from, so each loop below pairs element i with rectangle i.
     */
    void build(WardrobeScreen screen, Rect area) {
        List<ColorChannel> channels = ColorEditor.channels(definition);
        // Opening a second piece must not inherit a channel this one cannot show.
        if (!definition.offers(session.channel)) session.channel = channels.get(0);

        layout = ColorLayout.compute(area, channels.size(), definition.palettes().size(),
                ColorMath.SWATCHES.length);

        // Channel tabs.
        for (int i = 0; i < channels.size(); i++) {
            ColorChannel channel = channels.get(i);
            screen.add(new CustomWidget((d, r, hovered) -> paintChannel(d, r, channel, hovered),
                    b -> {
                        // Switching channel reloads the HSV triple from that channel's colour, so
                        // the sliders never show the previous channel.
                        session.channel = channel;
                        session.hsv = ColorMath.toHsv(current());
                        syncHex();
                        return true;
                    }).at(layout.channels().get(i))
                    .tooltip(() -> List.of(UiText.channelName(channel))));
        }

        for (int i = 0; i < definition.palettes().size(); i++) {
            Palette palette = definition.palettes().get(i);
            screen.add(new CustomWidget((d, r, hovered) -> paintPalette(d, r, palette, hovered),
                    b -> {
                        // A palette replaces the whole tint, so the triple and the hex box are
                        // rebuilt from the new colour afterwards.
                        model().applyPalette(slot, palette);
                        session.hsv = ColorMath.toHsv(current());
                        syncHex();
                        return true;
                    }).at(layout.palettes().get(i))
                    .tooltip(() -> List.of(palette.name(), UiText.tr("syrifen.menu.palette.hint"))));
        }

        for (int i = 0; i < ColorMath.SWATCHES.length; i++) {
            int rgb = ColorMath.SWATCHES[i];
            // A swatch is marked selected only when its colour matches the current one exactly.
            screen.add(new CustomWidget((d, r, hovered) -> d.swatch(r, rgb, current() == rgb, hovered),
                    b -> {
                        apply(rgb, false);
                        return true;
                    }).at(layout.swatches().get(i))
                    .tooltip(() -> List.of(ColorMath.formatHex(rgb))));
        }

        buildHexField(screen);
        addTools(screen);
        if (layout.slidersShown()) addSliders(screen);
    }

    private void buildHexField(WardrobeScreen screen) {
        Rect r = layout.hexField();
        hex = new EditBox(Minecraft.getInstance().font, r.x() + 4, r.y() + 4, r.width() - 8, 10,
                Component.translatable("syrifen.menu.hex"));
        hex.setMaxLength(24);
        hex.setHint(Component.translatable("syrifen.menu.hex.hint"));
        // The responder fires on each keystroke. Text that does not parse leaves the colour as it
        // is, and render shows that text in the bad colour.
        hex.setResponder(value -> {
            if (updatingHex) return;
            OptionalInt parsed = ColorEditor.parse(value);
            if (parsed.isPresent()) apply(parsed.getAsInt(), false);
        });
        screen.addInput(hex);
        // Fills the new box with the current colour before it is shown.
        syncHex();
    }

    private void addTools(WardrobeScreen screen) {
        // The glyphs, keys and actions arrays are read by the same index, and so are the layout's
        // tool rectangles. They must stay the same length and in the same order.
        Glyph[] glyphs = {Glyph.COPY, Glyph.PASTE, Glyph.RESET, Glyph.RANDOM, Glyph.BRAND};
        String[] keys = {"copy", "paste", "reset", "random", "brand"};
        Runnable[] actions = {
                () -> Minecraft.getInstance().keyboardHandler.setClipboard(ColorMath.formatHex(current())),
                () -> {
                    OptionalInt parsed =
                            ColorEditor.parse(Minecraft.getInstance().keyboardHandler.getClipboard());
                    // Text on the clipboard that does not parse is ignored.
                    if (parsed.isPresent()) apply(parsed.getAsInt(), false);
                },
                () -> {
                    // Sets only the selected channel back to Tint.DEFAULT, so current() then
                    // reports the piece's own default colour for it.
                    model().resetColor(slot, session.channel);
                    session.hsv = ColorMath.toHsv(current());
                    syncHex();
                },
                () -> {
                    // Replaces the colours of all channels, not just the selected one.
                    model().randomizeColors(slot, RANDOM);
                    session.hsv = ColorMath.toHsv(current());
                    syncHex();
                },
                // The mod's own orange.
                () -> apply(ColorEditor.BRAND_ORANGE, false)
        };
        for (int i = 0; i < glyphs.length; i++) {
            // Copied into a final local so the tooltip lambda builds "syrifen.menu.tool.<key>" and
            // its ".tooltip" variant from it.
            final String key = keys[i];
            screen.add(new ButtonWidget(glyphs[i], actions[i])
                    .at(layout.tools().get(i))
                    .tooltip(() -> List.of(UiText.tr("syrifen.menu.tool." + key),
                            UiText.tr("syrifen.menu.tool." + key + ".tooltip"))));
        }
    }

    private void addSliders(WardrobeScreen screen) {
        Rect toggle = layout.modeToggle();
        int half = toggle.width() / 2;
        // Each chip is half the toggle's width less one.
        screen.add(new ChipWidget("RGB", false, () -> !session.hsvMode, () -> session.hsvMode = false)
                .at(toggle.left(half - 1)));
        screen.add(new ChipWidget("HSV", false, () -> session.hsvMode, () -> session.hsvMode = true)
                .at(toggle.right(half - 1)));

        // Rows 0 to 2 each hold one RGB slider and one HSV slider.
        for (int i = 0; i < 3; i++) screen.add(new ModeSlider(layout.sliders().get(i), i));
    }

    /**
     * One slider row that shows either its RGB or its HSV slider, following the mode switch.
     */
    private final class ModeSlider extends Widget {
        private final SliderWidget rgb;
        private final SliderWidget hsv;

        ModeSlider(Rect rowBounds, int index) {
            this.bounds = rowBounds;
            // Relies on the order of Part.values(): the three RGB parts come first, and the HSV
            // part for a row sits three places after its RGB part.
            ColorEditor.Part rgbPart = ColorEditor.Part.values()[index];
            ColorEditor.Part hsvPart = ColorEditor.Part.values()[index + 3];
            String[] rgbLetters = {"R", "G", "B"};
            String[] hsvLetters = {"H", "S", "V"};

            // The RGB slider writes through ColorEditor.write, which is given both the current
            // colour and the working triple.
            this.rgb = new SliderWidget(() -> rgbLetters[index], 0, 255,
                    () -> ColorEditor.read(current(), rgbPart),
                    v -> apply(ColorEditor.write(current(), session.hsv, rgbPart, v), false),
                    () -> String.valueOf(ColorEditor.read(current(), rgbPart)))
                    .trackColor(t -> Theme.opaque(rgbTrack(index, t)));
            rgb.at(rowBounds);

            this.hsv = new SliderWidget(() -> hsvLetters[index], 0, ColorEditor.max(hsvPart),
                    () -> hsvValue(hsvPart),
                    v -> changeHsv(hsvPart, v),
                    () -> String.valueOf(hsvValue(hsvPart)))
                    // The track shows what dragging will do at the working values.
                    .trackColor(t -> Theme.opaque(hsvTrack(index, t)));
            // Both sliders share the row's bounds. target() decides which one is drawn and
            // receives input.
            hsv.at(rowBounds);
        }

        private Widget target() {
            return session.hsvMode ? hsv : rgb;
        }

        @Override
        public void render(ThemedDraw d, int mouseX, int mouseY) {
            // Syncing before the draw picks up a colour that another tool changed since the last
            // frame.
            syncHsv();
            target().render(d, mouseX, mouseY);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return target().mouseClicked(mouseX, mouseY, button);
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button) {
            return target().mouseDragged(mouseX, mouseY, button);
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            // Both, so letting go ends a drag whichever model is showing.
            boolean a = rgb.mouseReleased(mouseX, mouseY, button);
            boolean b = hsv.mouseReleased(mouseX, mouseY, button);
            return a || b;
        }

        @Override
        public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
            return target().mouseScrolled(mouseX, mouseY, scrollY);
        }
    }

    private int hsvValue(ColorEditor.Part part) {
        syncHsv();
        return switch (part) {
            // Hue is rounded and then wrapped, so 359.6 shows as 0 and never as 360. Saturation
            // and value are scaled to 0 to 100, so 0.456 shows as 46.
            case HUE -> (int) Math.round(session.hsv.h()) % 360;
            case SATURATION -> (int) Math.round(session.hsv.s() * 100);
            default -> (int) Math.round(session.hsv.v() * 100);
        };
    }

    private void changeHsv(ColorEditor.Part part, int value) {
        ColorMath.Hsv hsv = session.hsv;
        // The slider's integer goes back into the triple, with saturation and value divided by
        // 100. Passing true to apply keeps this triple instead of rebuilding it from the RGB
        // result.
        session.hsv = switch (part) {
            case HUE -> new ColorMath.Hsv(value, hsv.s(), hsv.v());
            case SATURATION -> new ColorMath.Hsv(hsv.h(), value / 100.0, hsv.v());
            default -> new ColorMath.Hsv(hsv.h(), hsv.s(), value / 100.0);
        };
        apply(ColorMath.fromHsv(session.hsv), true);
    }

    private int rgbTrack(int part, int t) {
        // The track shows the current colour with one component set to t. For example, current
        // 0x336699 with t = 255 on the red row gives 0xFF6699.
        int c = current();
        return switch (part) {
            case 0 -> ColorMath.rgb(t, ColorMath.green(c), ColorMath.blue(c));
            case 1 -> ColorMath.rgb(ColorMath.red(c), t, ColorMath.blue(c));
            default -> ColorMath.rgb(ColorMath.red(c), ColorMath.green(c), t);
        };
    }

    private int hsvTrack(int part, int t) {
        ColorMath.Hsv hsv = session.hsv;
        double f = t / 255.0;
        return switch (part) {
            // The hue track is drawn at full saturation and value, and t from 0 to 255 is spread
            // over hue 0 to 359.
            case 0 -> ColorMath.fromHsv(f * 359, 1, 1);
            // Value is held at 0.35 or above here, so a dark colour still shows its saturation
            // range.
            case 1 -> ColorMath.fromHsv(hsv.h(), f, Math.max(0.35, hsv.v()));
            default -> ColorMath.fromHsv(hsv.h(), hsv.s(), f);
        };
    }

    private void paintChannel(ThemedDraw d, Rect r, ColorChannel channel, boolean hovered) {
        boolean selected = channel == session.channel;
        Skin.chip(d, r, selected, hovered);
        // A tab carries the colour it edits.
        Rect dot = new Rect(r.x() + 4, r.y() + (r.height() - 8) / 2, 8, 8);
        // The dot shows this tab's own channel, not the selected one.
        d.swatch(dot, ColorEditor.colorOf(definition, model().worn(slot).tint(), channel),
                false, false);
        // Fall back to the short name when the full one does not fit.
        Rect text = new Rect(dot.right() + 4, r.y(), r.right() - dot.right() - 6, r.height());
        String label = UiText.channelName(channel);
        if (d.textWidth(label) > text.width()) {
            label = UiText.tr("syrifen.menu.channel.short." + channel.id());
        }
        d.textIn(label, text, selected ? Theme.TEXT : Theme.TEXT_MUTED);
    }

    private void paintPalette(ThemedDraw d, Rect r, Palette palette, boolean hovered) {
        // A palette is outlined as active when ColorEditor.matches reports that the worn tint
        // equals it.
        boolean active = ColorEditor.matches(definition, model().worn(slot).tint(), palette);
        Skin.slot(d, r, -1, active, hovered, false);
        // equally wide blocks, one per channel
        List<ColorChannel> channels = ColorEditor.channels(definition);
        // Each block is at least 3 px wide, and max(1, …) avoids a division by zero. For example,
        // a width of 40 with 3 channels gives (40 − 4) / 3 = 12.
        int block = Math.max(3, (r.width() - 4) / Math.max(1, channels.size()));
        for (int i = 0; i < channels.size(); i++) {
            Integer color = palette.colors().get(channels.get(i));
            d.fill(r.x() + 2 + i * block, r.y() + 2, block, r.height() - 4,
                    Theme.opaque(color != null ? color : definition.defaultColor(channels.get(i), ColorEditor.FALLBACK)));
        }
    }

    void render(ThemedDraw d, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Skin.inset(d, layout.hexField());
        // An empty box counts as valid, so only unparseable text turns the box red.
        boolean valid = hex.getValue().isEmpty() || ColorEditor.parse(hex.getValue()).isPresent();
        hex.setTextColor(valid ? Theme.TEXT : Theme.BAD);
        hex.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
