package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.client.api.Preview;
import cz.syrifen.mod.client.api.PreviewDrawer;
import cz.syrifen.mod.client.ui.draw.Skin;
import cz.syrifen.mod.client.ui.draw.Theme;
import cz.syrifen.mod.client.ui.draw.ThemedDraw;
import cz.syrifen.mod.client.ui.draw.UiText;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.WardrobeData;
import cz.syrifen.mod.core.emote.EmoteDefinition;

/** The wardrobe preview.
 *
 *  The model is drawn by whatever provider claimed {@link Preview#drawer}. A provider
 *  that faults is dropped for the rest of the session, leaving the plain silhouette. */
final class PreviewPanel {

    private static final float MIN_ZOOM = 0.5F;
    private static final float MAX_ZOOM = 3.0F;

    /** One game tick in nanoseconds. */
    private static final long TICK_NANOS = 50_000_000L;

    /** The model is drawn every frame, so a provider that faults would
     *  otherwise throw once per frame: a wall of identical log lines for the rest
     *  of the session. Once set, the preview pane shows only the placeholder. */
    private static boolean broken;

    private final Session session;

    private Rect bounds = Rect.EMPTY;
    private boolean dragging;

    PreviewPanel(Session session) {
        this.session = session;
    }

    void layout(Rect rect) {
        this.bounds = rect;
    }

    Rect bounds() {
        return bounds;
    }

    /** Paints the panel's backdrop and the drawn model. */
    void render(ThemedDraw d, Loadout previewed) {
        if (bounds.isEmpty()) return;
        Skin.inset(d, bounds);
        Rect view = bounds.inset(1);
        PreviewDrawer drawer = Preview.drawer;
        // With no provider, or after a fault, the silhouette and status text are drawn instead.
        if (drawer != PreviewDrawer.NONE && !broken) {
            restartFinishedEmote();
            d.clip(view);
            try {
                drawer.draw(d.graphics(), view.x(), view.y(), view.width(), view.height(),
                        previewed, session.yaw, session.pitch, session.zoom,
                        session.previewEmote, session.previewEmoteStart);
            } catch (RuntimeException | LinkageError e) {
                broken = true;
                SyrifenMod.LOGGER.error("Syrifen+: the wardrobe preview failed and is switched off", e);
            } finally {
                d.unclip();
            }
            return;
        }
        silhouette(d, view);
        d.textCentered(
                UiText.tr(broken ? "syrifen.menu.preview.failed" : "syrifen.menu.preview.pending"),
                view.bottom(14), Theme.TEXT_DIM);
    }

    /** Restarts a one-shot emote's clock a second after it has finished, so the
     *  preview replays it; looping emotes are left alone. */
    private void restartFinishedEmote() {
        if (session.previewEmote == null) return;
        EmoteDefinition emote =
                WardrobeData.current().emotes().get(session.previewEmote);
        // The emote is gone from the current data, so the preview stops playing it.
        if (emote == null) {
            session.previewEmote = null;
            return;
        }
        // Elapsed nanoseconds over 50,000,000 gives game ticks. For example, 1.5 s elapsed is 30
        // ticks.
        float ticks = (System.nanoTime() - session.previewEmoteStart) / (float) TICK_NANOS;
        // One-shot emotes restart 20 ticks (one second) after their length. For example, length 40
        // restarts after 60 ticks, or 3 s.
        if (!emote.loop() && ticks > emote.length() + 20) session.previewEmoteStart = System.nanoTime();
    }

    /** The model stand-in: a block figure, scaled to the room it has. */
    private void silhouette(ThemedDraw d, Rect r) {
        // The figure is 8 units wide and 16 tall, and height/20 leaves spare room. For example, a
        // 160×200 view gives min(20, 10) = 10, and the unit never drops below 2.
        int unit = Math.max(2, Math.min(r.width() / 8, r.height() / 20));
        int cx = r.centerX();
        // Centres the 16-unit figure, lifted by one unit, but at least 4 pixels below the top.
        int top = r.y() + Math.max(4, (r.height() - 16 * unit) / 2 - unit);
        int c = Theme.withAlpha(0xFF4A5288, 150);
        d.fill(cx - 2 * unit, top, 4 * unit, 4 * unit, c);                 // head
        d.fill(cx - 2 * unit, top + 4 * unit, 4 * unit, 6 * unit, c);      // body
        d.fill(cx - 4 * unit, top + 4 * unit, 2 * unit, 6 * unit, c);      // arms
        d.fill(cx + 2 * unit, top + 4 * unit, 2 * unit, 6 * unit, c);
        d.fill(cx - 2 * unit, top + 10 * unit, 2 * unit, 6 * unit, c);     // legs
        d.fill(cx, top + 10 * unit, 2 * unit, 6 * unit, c);
    }

    boolean mouseClicked(double mx, double my, int button) {
        if (bounds.contains(mx, my) && button == 0) {
            dragging = true;
            return true;
        }
        return false;
    }

    boolean mouseDragged(double dx, double dy) {
        if (!dragging) return false;
        // 1.2 degrees per pixel dragged. Java's % keeps the sign, so yaw stays within (-360, 360).
        session.yaw = (session.yaw + (float) dx * 1.2F) % 360F;
        // Dragging down tilts the other way, and the tilt is clamped to ±35 degrees.
        session.pitch = Math.max(-35F, Math.min(35F, session.pitch - (float) dy * 0.5F));
        return true;
    }

    boolean mouseReleased() {
        // Reports whether a drag was under way, so a release is consumed only when it ended one.
        boolean was = dragging;
        dragging = false;
        return was;
    }

    boolean mouseScrolled(double mx, double my, double amount) {
        if (!bounds.contains(mx, my)) return false;
        // 0.9090909 is about 1/1.1, so one notch in and one out returns to nearly the same zoom.
        // The result is kept within 0.5 to 3.
        session.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, session.zoom * (amount > 0 ? 1.1F : 0.9090909F)));
        return true;
    }
}
