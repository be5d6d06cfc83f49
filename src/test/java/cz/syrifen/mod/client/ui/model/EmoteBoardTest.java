/*
 * Checks EmoteBoard's eight-place emote wheel, kept in a Loadout's emote list, where
 * Loadout.NO_EMOTE marks an empty place. assign swaps an emote that is already on the wheel with
 * the one in its target place, overwrites with one from outside, and clears a place for null or
 * NO_EMOTE. It returns the same Loadout when nothing changes. places renders a loadout as id paths
 * with "-" for empty places, so boards compare as readable lists.
 */
package cz.syrifen.mod.client.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cz.syrifen.mod.core.Loadout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class EmoteBoardTest {

    private static final Identifier WAVE = LibraryTest.id("wave");
    private static final Identifier CLAP = LibraryTest.id("clap");
    private static final Identifier BOUNCE = LibraryTest.id("bounce");

    private static List<String> places(Loadout loadout) {
        List<String> out = new ArrayList<>();
        for (Identifier id : loadout.emotes()) {
            out.add(Loadout.NO_EMOTE.equals(id) ? "-" : id.getPath());
        }
        return out;
    }

    @Test
    void assignSwapsAndClearsTheEightPlaces() {
        Loadout board = EmoteBoard.assign(Loadout.EMPTY, 0, WAVE);
        board = EmoteBoard.assign(board, 7, CLAP);
        assertEquals(List.of("wave", "-", "-", "-", "-", "-", "-", "clap"), places(board));

        // An emote already on the wheel trades places with the one it lands on.
        board = EmoteBoard.assign(board, 7, WAVE);
        assertEquals(List.of("clap", "-", "-", "-", "-", "-", "-", "wave"), places(board));
        // Moving into an empty place leaves the old one empty.
        board = EmoteBoard.assign(board, 3, CLAP);
        assertEquals(List.of("-", "-", "-", "clap", "-", "-", "-", "wave"), places(board));
        // One from outside the wheel overwrites; the displaced emote leaves.
        board = EmoteBoard.assign(board, 3, BOUNCE);
        assertEquals(List.of("-", "-", "-", "bounce", "-", "-", "-", "wave"), places(board));
        // Wave already sits in place 7, so assign returns the very same instance.
        assertSame(board, EmoteBoard.assign(board, 7, WAVE));

        board = EmoteBoard.assign(board, 3, null);
        board = EmoteBoard.assign(board, 7, Loadout.NO_EMOTE);
        // Clearing both used places leaves a board equal to Loadout.EMPTY.
        assertEquals(Loadout.EMPTY, board);
    }

    @Test
    void placesOutsideTheWheelAndLookupsOfAbsentEmotes() {
        // Only places 0 to 7 are accepted; 8 and -1 throw.
        assertThrows(IndexOutOfBoundsException.class, () -> EmoteBoard.assign(Loadout.EMPTY, 8, WAVE));
        assertThrows(IndexOutOfBoundsException.class, () -> EmoteBoard.assign(Loadout.EMPTY, -1, WAVE));
        // A two-entry list holding clap twice: placeOf gives the first index, and usedPlaces lists
        // both.
        Loadout board = new Loadout(Map.of(), List.of(CLAP, CLAP));
        assertEquals(0, EmoteBoard.placeOf(board, CLAP));
        assertEquals(-1, EmoteBoard.placeOf(board, WAVE));
        assertEquals(-1, EmoteBoard.placeOf(board, null));
        assertEquals(List.of(0, 1), EmoteBoard.usedPlaces(board));
    }
}
