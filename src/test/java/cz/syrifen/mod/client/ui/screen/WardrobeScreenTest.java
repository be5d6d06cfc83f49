/*
 * Drives WardrobeScreen with real mouse events and painted frames, then checks what changed in
 * Session and in the shared WardrobeModel. Each test points the game directory at a temporary
 * folder, creates a Minecraft client, swaps in the mod's data and opens the screen. close() then
 * clears the open screen, the shared loadout and the swapped data, because Models.shared() and
 * Session.get() outlive a single test. The first test follows the selected slot through clicks,
 * removals and a tab change. The second checks that a pack's slot sprite is drawn in the worn
 * piece's rarity colour.
 */
package cz.syrifen.mod.client.ui.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import cz.syrifen.mod.client.ui.Models;
import cz.syrifen.mod.client.ui.ScreenQueue;
import cz.syrifen.mod.client.ui.Screens;
import cz.syrifen.mod.client.ui.model.PanelLayout;
import cz.syrifen.mod.client.ui.model.Rect;
import cz.syrifen.mod.client.ui.model.WardrobeModel;
import cz.syrifen.mod.client.ui.model.WardrobeTabLayout;
import cz.syrifen.mod.core.Loadout;
import cz.syrifen.mod.core.Slot;
import cz.syrifen.mod.core.WardrobeData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wardrobe screen on the stand-in client: clicked, painted, and checked for what it changed. */
class WardrobeScreenTest {

    /**
     * The cell and button rects used for clicking are computed here from the Gui size, so every
     * click assumes the screen lays itself out the same way.
     */
    private final PanelLayout layout = PanelLayout.compute(Gui.WIDTH, Gui.HEIGHT);
    /**
     * The take-off button is placed inside the panel's content rect.
     */
    private final Rect takeOff = WardrobeTabLayout.compute(layout.content()).takeOffButton();
    private Minecraft client;
    private WardrobeScreen screen;

    @AfterEach
    void close() {
        // Opening null closes the screen under test so the next test starts with none open.
        Screens.open(null);
        Models.shared().store().setLoadout(Loadout.EMPTY);
        WardrobeData.swap(null);
    }

    /**
     * Sends a press and then a release at the rect's centre, as a real click does, with the given
     * button (0 left, 1 right).
     */
    private void click(Rect r, int button) {
        screen.mouseClicked(new MouseButtonEvent(r.centerX(), r.centerY(), button), false);
        screen.mouseReleased(new MouseButtonEvent(r.centerX(), r.centerY(), button));
    }

    /** Paints a frame and runs what it queued; true while the screen is still open. */
    private boolean frame() {
        client.gui.paint(client.getResourceManager());
        ScreenQueue.run();
        // The check is by identity, so a screen that has been replaced by another counts as
        // closed.
        return Screens.current() == screen;
    }

    private Rect cell(Slot slot) {
        // slotCells is indexed by Slot ordinal.
        return layout.slotCells().get(slot.ordinal());
    }

    @Test
    void theWardrobeTabAlwaysEditsTheSlotItShows(@TempDir Path dir) {
        // Anything the client writes under the game directory lands in the JUnit temp folder and
        // is deleted after the test.
        FabricLoader.getInstance().setGameDir(dir);
        client = new Minecraft(new GameProfile(UUID.randomUUID(), "Alice"));
        WardrobeData.swap(WardrobeData.loadFromMod());
        WardrobeModel model = Models.shared();
        model.store().setLoadout(Loadout.EMPTY);
        // Fills the hat, hood and back slots, which are the slots the steps below select and
        // empty.
        for (String path : new String[] {"top_hat", "wool_hood", "small_wings"}) {
            model.equip(model.data().cosmetics().get(Identifier.fromNamespaceAndPath("syrifen", path)));
        }
        // Session is set before the screen is built, so the first frame opens on the colours of
        // the hat.
        Session session = Session.get();
        session.tab = Session.Tab.WARDROBE;
        session.subView = Session.SubView.COLORS;
        session.selectedSlot = Slot.HAT;
        screen = new WardrobeScreen(null);
        Screens.open(screen);
        assertTrue(frame());

        // Another cell moves "Take off" and the colours along with the header.
        click(cell(Slot.HOOD), 0);
        // Clicking another cell only changes the selection; the take-off click that follows must
        // act on HOOD, not HAT.
        assertEquals(Slot.HOOD, session.selectedSlot);
        click(takeOff, 0);
        assertEquals(null, model.worn(Slot.HOOD));
        assertTrue(model.worn(Slot.HAT) != null);
        // The emptied slot gives way to the first worn one, whose colours show without failing.
        assertTrue(frame());
        // The emptied hood is replaced by the first worn slot, which the expected results show as
        // HAT here and as BACK once the hat is gone.
        assertEquals(Slot.HAT, session.selectedSlot);

        // A right click empties the slot under the colour panel.
        click(cell(Slot.HAT), 1);
        assertEquals(null, model.worn(Slot.HAT));
        assertTrue(frame());
        assertEquals(Slot.BACK, session.selectedSlot);

        // "Random" changes what is worn under the panel.
        Loadout before = model.loadout();
        Rect view = layout.viewButtons();
        // Random can land on the same loadout again, so the test clicks up to 20 times and stops
        // as soon as the loadout changes; each click is followed by a frame so queued work runs.
        for (int i = 0; i < 20 && model.loadout().equals(before); i++) {
            click(view.right((view.width() - 2) / 2), 0);
            assertTrue(frame());
        }
        assertNotEquals(before, model.loadout());

        // Left clicking the cell of a worn slot from another tab opens the Wardrobe tab on it.
        session.tab = Session.Tab.LIBRARY;
        // The tab is set directly, so rebuild() is needed for the widgets to match the Library tab
        // before the click.
        screen.rebuild();
        // Takes any slot that is still worn; the click must switch to the Wardrobe tab and select
        // exactly that slot.
        Slot worn = model.loadout().items().keySet().iterator().next();
        click(cell(worn), 0);
        assertSame(Session.Tab.WARDROBE, session.tab);
        assertEquals(worn, session.selectedSlot);
        assertTrue(frame());
    }

    @Test
    void aPacksSlotSpriteTakesTheRarityColour(@TempDir Path dir) throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        // Creates a pack that holds only a 20 x 20 all-white slot sprite at the UI texture path,
        // so any colour seen on it has to come from a tint.
        Path ui = Files.createDirectories(dir.resolve("pack/assets/syrifen/textures/gui/ui"));
        BufferedImage white = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics paint = white.getGraphics();
        paint.setColor(Color.WHITE);
        paint.fillRect(0, 0, 20, 20);
        ImageIO.write(white, "png", ui.resolve("slot.png").toFile());
        // The temporary pack comes first, and the mod's code source location supplies every other
        // resource.
        ResourceManager packs = new ClasspathResourceManager(List.of(dir.resolve("pack"),
                Path.of(WardrobeData.class.getProtectionDomain().getCodeSource().getLocation().toURI())));
        // Overrides getResourceManager so the screen loads its textures through the pack-aware
        // manager.
        client = new Minecraft(new GameProfile(UUID.randomUUID(), "Alice")) {
            @Override
            public ResourceManager getResourceManager() {
                return packs;
            }
        };
        WardrobeData.swap(WardrobeData.loadFromMod());
        WardrobeModel model = Models.shared();
        model.store().setLoadout(Loadout.EMPTY);
        model.equip(model.data().cosmetics().get(Identifier.fromNamespaceAndPath("syrifen", "top_hat")));
        Session.get().tab = Session.Tab.LIBRARY;
        screen = new WardrobeScreen(null);
        Screens.open(screen);

        Rect hat = cell(Slot.HAT);
        // Reads the pixel one step inside the hat cell's left edge at its vertical centre, where
        // the slot sprite is drawn.
        int edge = client.gui.paint(packs).image().getRGB(hat.x() + 1, hat.centerY());
        // getRGB returns ARGB, so full alpha is OR-ed into the rarity RGB; on a white sprite the
        // tinted pixel should equal the rarity colour itself.
        assertEquals(0xFF000000 | model.definitionIn(Slot.HAT).rarity().rgb(), edge);
    }
}
