/*
 * Draws a radial dial of loadout places with their emote icons, a dotted pointer to the hovered
 * place, a centre label and a row of speech-bubble buttons, and turns a key release, a left click
 * or a typed digit into a choice. The hovered place comes from the cursor's offset from the dial
 * centre through WheelGeometry, and the last cursor position is kept so a key release can choose
 * without a mouse event. Every choice goes through choose(), which closes the screen, opens the
 * wardrobe for an empty place, or sets a notice when playback is refused. The loadout and bubble
 * lists are read again on each use rather than cached.
 */
package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.EmoteActions;
import cz.syrifen.mod.client.ui.Screens;
import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Sprites;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.Thumbs;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.input.Buttons;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.WheelGeometry;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.WardrobeStateStore;
import cz.syrifen.mod.core.emote.BubbleDefinition;
import cz.syrifen.mod.core.emote.EmoteDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** The emote wheel: eight loadout places around the centre, speech bubbles in a row below. Opened while the key is held, releasing the key casts the place under
 * the cursor; otherwise a click or a digit key chooses.
 *
 * <p>Choosing an empty place opens the wardrobe's Emotes tab. */
public final class EmoteWheelScreen extends Screen {
    /**
     * Side of a place tile in pixels; tile positions, dial rings and pointer length are all
     * derived from it.
     */
    private static final int TILE = 36;
    /**
     * Radius around the centre in which no place counts as hovered.
     */
    private static final int DEAD_ZONE = 16;
    private static final int BUBBLE = 22;
    /** The key that opened the wheel; whether it was held decides the opening mode. */
    private final KeyMapping key;
    /**
     * Captured once in the constructor: true only when a key was given and held at that moment,
     * and fixed for the screen's life.
     */
    private final boolean holdToSelect;
    private int radius;
    private int centerX;
    private int centerY;
    /**
     * Index into the shown bubbles under the cursor, or -1; reset on every frame.
     */
    private int bubbleHover = -1;
    /**
     * An empty string hides the warning line above the ring; it is set when playing an emote or
     * bubble fails.
     */
    private String notice = "";
    /**
     * Last cursor position, updated both by rendering and by mouseMoved, so keyReleased can pick a
     * place without its own coordinates.
     */
    private double lastMouseX;
    private double lastMouseY;

    private EmoteWheelScreen(final KeyMapping key) {
        super(Component.translatable("syrifen.menu.wheel"));
        this.key = key;
        this.holdToSelect = key != null && key.isDown();
    }

    public static void open(final KeyMapping key) {
        Screens.open(new EmoteWheelScreen(key));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void init() {
        this.centerX = this.width / 2;
        // The dial centre sits 6 pixels above the screen's middle.
        this.centerY = this.height / 2 - 6;
        this.radius = WheelGeometry.radiusFor(this.width, this.height);
        // Starting at the screen middle puts the cursor 6 pixels from the dial centre, inside the
        // dead zone, so releasing the key before any movement chooses -1 and just closes.
        this.lastMouseX = this.width / 2.0;
        this.lastMouseY = this.height / 2.0;
    }

    /** The current loadout's emotes, re-read on every call so wardrobe changes show up. */
    private List<Identifier> places() {
        return WardrobeStateStore.get().loadout().emotes();
    }

    private List<BubbleDefinition> bubbles() {
        return WardrobeData.current().bubbles().all();
    }

    /** The place under the cursor, or -1 inside the dead zone. */
    private int placeAt(final double mx, final double my) {
        return WheelGeometry.placeAt(mx - this.centerX, my - this.centerY, Loadout.EMOTE_PLACES, DEAD_ZONE);
    }

    private Rect tile(final int place) {
        final double[] offset = WheelGeometry.centerOf(place, Loadout.EMOTE_PLACES, this.radius);
        // The tile is centred on the rounded offset point; with TILE 36 its left edge is 18 pixels
        // left of that point.
        return new Rect((int) Math.round(this.centerX + offset[0]) - TILE / 2, (int) Math.round(this.centerY + offset[1]) - TILE / 2, TILE, TILE);
    }

    private List<Rect> bubbleRects() {
        final List<BubbleDefinition> bubbles = this.bubbles();
        // At most 12 bubbles are laid out, 2 pixels apart; three bubbles give a width of 3 × 24 −
        // 2 = 70, starting at centerX − 35.
        final int shown = Math.min(bubbles.size(), 12);
        final int total = shown * (BUBBLE + 2) - 2;
        // The row goes 4 pixels below the ring's tiles, but is clamped so it stays 14 pixels above
        // the bottom edge, clear of the hint line.
        final int y = Math.min(this.height - BUBBLE - 14, this.centerY + this.radius + TILE / 2 + 4);
        final List<Rect> rects = new ArrayList<>();
        for (int index = 0; index < shown; ++index) {
            rects.add(new Rect(this.centerX - total / 2 + index * (BUBBLE + 2), y, BUBBLE, BUBBLE));
        }
        return rects;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float deltaTime) {
        graphics.fill(0, 0, this.width, this.height, 0x900A0C1A);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY, final float deltaTime) {
        final ThemedDraw d = new ThemedDraw(graphics);

        // Recorded every frame so a key release has a current position even when no mouseMoved
        // arrived.
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;

        final int hovered = this.placeAt(mouseX, mouseY);

        // The dial behind the tiles: the outer ring first, then the inner disc.
        this.drawDisc(d, this.radius + TILE / 2 + 6, this.radius - TILE / 2 - 4, 0xB01B1F3B);
        // An inner radius of 0 makes a solid disc; radius DEAD_ZONE + 4 covers the dead zone.
        this.drawDisc(d, DEAD_ZONE + 4, 0, 0xD013162C);

        // The pointer as a row of dots aimed at the hovered place.
        if (hovered >= 0) {
            this.drawPointer(d, this.tile(hovered));
        }

        for (int place = 0; place < Loadout.EMOTE_PLACES; ++place) {
            this.drawTile(d, place, place == hovered);
        }

        int centreColor = Theme.TEXT;
        if (!this.notice.isEmpty()) {
            d.textCentered(this.notice, new Rect(0, Math.max(3, this.centerY - this.radius - TILE / 2 - 14), this.width, 11),
                    Theme.WARN);
        }
        String centre;
        // The loadout's emote list must hold an entry for every place index, or get throws.
        if (hovered >= 0 && !Loadout.NO_EMOTE.equals(this.places().get(hovered))) {
            final EmoteDefinition emote = WardrobeData.current().emotes().get(this.places().get(hovered));
            // Falls back to the raw identifier when the current wardrobe data has no definition
            // for it.
            centre = emote != null ? UiText.emoteName(emote) : this.places().get(hovered).toString();
        } else if (hovered >= 0) {
            centre = UiText.tr("syrifen.menu.wheel.empty");
            centreColor = Theme.TEXT_MUTED;
        } else {
            // The hint matches the way the wheel was opened.
            centre = UiText.tr(this.holdToSelect ? "syrifen.menu.wheel.release" : "syrifen.menu.wheel.click");
            centreColor = Theme.TEXT_MUTED;
        }
        d.textCentered(centre, new Rect(this.centerX - 70, this.centerY - 5, 140, 11), centreColor);

        // Speech bubbles sit in a row below the ring.
        final List<Rect> rects = this.bubbleRects();
        // Cleared before the loop so a hover from an earlier frame never lingers once the cursor
        // leaves the row.
        this.bubbleHover = -1;
        for (int index = 0; index < rects.size(); ++index) {
            final Rect r = rects.get(index);
            final boolean hover = r.contains(mouseX, mouseY);
            if (hover) {
                this.bubbleHover = index;
            }
            Skin.slot(d, r, -1, false, hover, false);
            // The rect index lines up with the bubble list because bubbleRects built one rect per
            // bubble, first 12 only.
            Thumbs.bubble(d, this.bubbles().get(index), r.x() + 3, r.y() + 3, 16);
        }
        if (this.bubbleHover >= 0) {
            // A new layer keeps the tooltip above the bubble slots just drawn.
            d.nextLayer();
            d.tooltip(List.of(UiText.bubbleName(this.bubbles().get(this.bubbleHover)), UiText.tr("syrifen.menu.wheel.bubble")), mouseX, mouseY);
        }

        d.textCentered(UiText.tr("syrifen.menu.wheel.hint"), new Rect(0, this.height - 12, this.width, 11), Theme.TEXT_DIM);
    }

    private void drawTile(final ThemedDraw d, final int place, final boolean hover) {
        final Rect r = this.tile(place);
        final Identifier id = this.places().get(place);
        final boolean empty = Loadout.NO_EMOTE.equals(id);
        Skin.slot(d, r, -1, hover, hover, false);
        // Place numbers are shown 1-based to match the digit keys handled in charTyped.
        d.textFlat(String.valueOf(place + 1), r.x() + 3, r.y() + 3, Theme.withAlpha(Theme.TEXT_DIM, 200));
        if (empty) {
            d.textCentered("+", r, Theme.withAlpha(Theme.TEXT_DIM, 160));
            return;
        }
        final EmoteDefinition emote = WardrobeData.current().emotes().get(id);
        // An identifier missing from the data gets a placeholder, a known emote without a sprite
        // shows its name instead of an icon.
        if (emote == null) {
            Thumbs.unknown(d, r.x() + 2, r.y() + 2, 32);
        } else if (Sprites.exists(emote.iconId())) {
            d.texture(emote.iconId(), r.x() + 2, r.y() + 2, Thumbs.THUMB, Thumbs.THUMB, Thumbs.ICON, Thumbs.ICON, 0xFFFFFFFF);
        } else {
            d.textCentered(UiText.emoteName(emote), r.inset(2, 0), Theme.ACCENT_LIGHT);
        }
    }

    /** Fills a disc around the centre row by row, leaving a hole of radius {@code inner}. */
    private void drawDisc(final ThemedDraw d, final int outer, final int inner, final int argb) {
        // Each row's half width is floor(sqrt(outer² − dy²)); rows closer to the centre than inner
        // are split around the hole, e.g. outer 5, inner 3, dy 0 gives spans of width 2 from
        // centerX − 5 and from centerX + 3.
        for (int dy = -outer; dy <= outer; ++dy) {
            final int half = (int) Math.floor(Math.sqrt((double) outer * outer - (double) dy * dy));
            if (Math.abs(dy) < inner) {
                final int hole = (int) Math.floor(Math.sqrt((double) inner * inner - (double) dy * dy));
                d.fill(this.centerX - half, this.centerY + dy, half - hole, 1, argb);
                d.fill(this.centerX + hole, this.centerY + dy, half - hole, 1, argb);
            } else {
                d.fill(this.centerX - half, this.centerY + dy, 2 * half, 1, argb);
            }
        }
    }

    private void drawPointer(final ThemedDraw d, final Rect target) {
        final double dx = target.centerX() - this.centerX;
        final double dy = target.centerY() - this.centerY;
        final double length = Math.hypot(dx, dy);
        // Dots are 5 pixels apart starting 22 pixels out; for a tile 100 pixels away steps is (100
        // − 18 − 16 − 4) / 5 = 12, giving 13 dots from 22 to 82, stopping at the tile's edge.
        final int steps = (int) ((length - TILE / 2.0 - DEAD_ZONE - 4.0) / 5.0);
        for (int index = 0; index <= steps; ++index) {
            final double t = (22 + index * 5) / length;
            final int x = (int) Math.round(this.centerX + dx * t);
            final int y = (int) Math.round(this.centerY + dy * t);
            d.fill(x - 1, y - 1, 2, 2, Theme.ACCENT);
        }
    }

    @Override
    public boolean keyReleased(final KeyEvent event) {
        // Only in hold mode does releasing the opening key choose, using the last known cursor; in
        // click mode the release passes on.
        if (this.holdToSelect && this.key != null && this.key.matches(event)) {
            this.choose(this.placeAt(this.lastMouseX, this.lastMouseY));
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public void mouseMoved(final double mouseX, final double mouseY) {
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent click, final boolean doubleClick) {
        // Any button other than the normalized left button is left to the default handling.
        if (Buttons.normalize(click.button()) != 0) {
            return super.mouseClicked(click, doubleClick);
        }
        final List<Rect> rects = this.bubbleRects();
        // Bubbles are tested first, so a click on a bubble never selects a place; any other left
        // click, dead zone included, goes to choose.
        for (int index = 0; index < rects.size(); ++index) {
            if (rects.get(index).contains(click.x(), click.y())) {
                if (EmoteActions.trigger.playBubble(this.bubbles().get(index).id())) {
                    this.onClose();
                } else {
                    // The notice tells a refused request apart from the trigger being unavailable;
                    // the wheel stays open either way.
                    this.notice = UiText.tr(EmoteActions.trigger.available() ? "syrifen.command.emote_refused" : "syrifen.command.emote_unavailable");
                }
                return true;
            }
        }
        this.choose(this.placeAt(click.x(), click.y()));
        return true;
    }

    @Override
    public boolean charTyped(final CharacterEvent event) {
        // Digits map to places from 0, e.g. '3' gives 2; '0' gives -1 and falls through to the
        // default handling.
        final int digit = event.codepoint() - '1';
        if (digit >= 0 && digit < Loadout.EMOTE_PLACES) {
            this.choose(digit);
            return true;
        }
        return super.charTyped(event);
    }

    private void choose(final int place) {
        // -1 from the dead zone closes without playing anything.
        if (place < 0) {
            this.onClose();
            return;
        }
        final Identifier id = this.places().get(place);
        if (Loadout.NO_EMOTE.equals(id)) {
            // An empty place opens the wardrobe's Emotes tab to fill it.
            WardrobeScreen.open(WardrobeScreen.Tab.EMOTES);
            return;
        }
        // The screen closes only when playback succeeds; otherwise it stays open with a notice.
        if (EmoteActions.trigger.playEmote(id)) {
            this.onClose();
        } else {
            this.notice = UiText.tr(EmoteActions.trigger.available() ? "syrifen.command.emote_refused" : "syrifen.command.emote_unavailable");
        }
    }

    @Override
    public void onClose() {
        // Opening no screen returns straight to the game instead of to any earlier screen.
        Screens.open(null);
    }
}
