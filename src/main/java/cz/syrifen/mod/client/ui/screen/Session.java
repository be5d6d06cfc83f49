package cz.syrifen.mod.client.ui.screen;

import cz.syrifen.mod.client.ui.Models;
import cz.syrifen.mod.client.ui.model.LibraryQuery;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.core.ColorChannel;
import cz.syrifen.mod.core.ColorMath;
import cz.syrifen.mod.core.Slot;

import net.minecraft.resources.Identifier;

/** Mutable UI state that has to survive a resize or a re-creation of the screen,
 *  kept outside the widgets so a rebuilt screen picks up where the old one was. */
final class Session {

    enum Tab { LIBRARY, WARDROBE, EMOTES }

    enum SubView { COLORS, OUTFITS }

    /**
     * The only instance lives for the whole run, so every screen built reads and writes the same
     * state.
     */
    private static final Session INSTANCE = new Session();

    Tab tab = Tab.LIBRARY;
    SubView subView = SubView.COLORS;

    LibraryQuery query = LibraryQuery.DEFAULT;
    int libraryScroll;

    Identifier selectedCosmetic;
    Slot selectedSlot = Slot.HAT;

    ColorChannel channel = ColorChannel.PRIMARY;
    boolean hsvMode;
    ColorMath.Hsv hsv = new ColorMath.Hsv(0, 0, 1);

    String emoteSearch = "";
    String emoteCategory;
    int emoteScroll;
    Identifier selectedEmote;

    /** Preview rotation in degrees, and tilt. */
    float yaw = 25;
    float pitch;
    float zoom = 1;

    /** The emote playing on the preview and when it started. */
    Identifier previewEmote;
    /**
     * System.nanoTime value, meaningful only when subtracted from a later nanoTime.
     */
    long previewEmoteStart;

    private Session() {
    }

    static Session get() {
        return INSTANCE;
    }

    WardrobeModel model() {
        // Not stored here. Each call fetches the model from Models.shared().
        return Models.shared();
    }

    void resetView() {
        // Same values as the field initialisers.
        yaw = 25;
        pitch = 0;
        zoom = 1;
    }

    void playPreview(Identifier emote) {
        previewEmote = emote;
        previewEmoteStart = System.nanoTime();
    }
}
