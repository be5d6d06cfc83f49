/*
 * Tests that a Loadout always holds exactly eight emote places: the constructor pads short lists
 * with NO_EMOTE and cuts long ones to eight. withEmote sets one place by index, and null clears
 * it. fromJson skips entries it cannot read and keeps the rest, and toJson round-trips the result.
 */
package cz.syrifen.mod.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class LoadoutTest {

    private static final Identifier WAVE = Identifier.fromNamespaceAndPath("syrifen", "wave");

    @Test
    void thereAreAlwaysEightEmotePlacesThatNeverShift() {
        assertEquals(Collections.nCopies(8, Loadout.NO_EMOTE), Loadout.EMPTY.emotes());
        Loadout one = new Loadout(Map.of(), List.of(WAVE));
        assertEquals(8, one.emotes().size());
        assertEquals(Loadout.NO_EMOTE, one.emotes().get(7));
        // Nine emotes are cut to eight.
        assertEquals(8, new Loadout(Map.of(), Collections.nCopies(9, WAVE)).emotes().size());

        // Place 2 is set and then cleared. The result equals a loadout with only place 5 set, so
        // clearing restores NO_EMOTE and equality ignores the history.
        Loadout placed = Loadout.EMPTY.withEmote(5, WAVE).withEmote(2, WAVE).withEmote(2, null);
        assertEquals(WAVE, placed.emotes().get(5));
        assertEquals(Loadout.NO_EMOTE, placed.emotes().get(2));
        assertEquals(Loadout.EMPTY.withEmote(5, WAVE), placed);
    }

    @Test
    void jsonSkipsWhatItCannotRead() {
        // The hat is kept with its primary colour, and the unreadable accent becomes -1. The tail,
        // face and cape entries are dropped, and the number 7 becomes an empty place, so bow stays
        // at index 3.
        Loadout read = Loadout.fromJson(JsonParser.parseString("""
                {"items": {"hat": {"id": "syrifen:a", "tint": {"primary": "#F2945A", "accent": "pink"}},
                           "tail": {"id": "syrifen:b"}, "face": {"id": "Bad Id"}, "cape": 3},
                 "emotes": ["syrifen:wave", 7, null, "syrifen:bow"]}""").getAsJsonObject());
        assertEquals(Map.of(Slot.HAT, new WornItem(Identifier.fromNamespaceAndPath("syrifen", "a"), new Tint(0xF2945A, -1, -1))),
                read.items());
        assertEquals(Identifier.fromNamespaceAndPath("syrifen", "bow"), read.emotes().get(3));
        assertEquals(Loadout.NO_EMOTE, read.emotes().get(1));
        // Writing the result to JSON and reading it back gives an equal loadout.
        assertEquals(read, Loadout.fromJson(read.toJson()));
    }
}
