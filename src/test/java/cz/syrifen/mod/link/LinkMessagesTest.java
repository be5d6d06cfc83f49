/*
 * Checks the pipe-separated link messages: ServerHello, LangMessage, MusicMessage and
 * WardrobeMessage each parse into a value and, where needed, format back to text. Malformed text,
 * including null, gives an empty Optional rather than an exception. ModVersion is checked for
 * ordering by number and then by pre-release.
 */
package cz.syrifen.mod.link;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.Slot;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LinkMessagesTest {

    private static ModVersion v(String text) {
        // Unwraps the parsed version, so a string that fails to parse fails the test here.
        return ModVersion.parse(text).orElseThrow();
    }

    @Test
    void messagesParseAndFormatAsTheirCallersNeed() {
        // The server name takes everything after the third separator, so its own " | " stays in
        // the name.
        ServerHello hello = ServerHello.parse("hello|2|1.1.0|Lobby | one").orElseThrow();
        assertEquals(2, hello.protocol());
        assertEquals("1.1.0", hello.minVersion().orElseThrow().toString());
        assertEquals("Lobby | one", hello.server());
        // An empty version field gives an empty minVersion, not a failed parse.
        assertTrue(ServerHello.parse("hello|1||Lobby").orElseThrow().minVersion().isEmpty());
        // The reply carries the protocol and the version but no server name.
        assertEquals("hello|2|1.2.0-beta.1", ServerHello.reply(2, v("1.2.0-beta.1")));

        assertEquals(Optional.of("cs_cz"), LangMessage.parse("lang|cs_cz"));

        // parse returns a shared MusicMessage type, so the result is cast to Play before its
        // fields are compared.
        MusicMessage.Play play = (MusicMessage.Play) MusicMessage.parse("play|lobby/theme|10.5|64|-3|48").orElseThrow();
        assertEquals(new MusicMessage.Play("lobby/theme", 10.5, 64, -3, 48), play);
        assertEquals(Optional.of(new MusicMessage.Stop("lobby/theme")), MusicMessage.parse("stop|lobby/theme"));

        Map<Slot, WardrobeMessage.Item> items = new EnumMap<>(Slot.class);
        items.put(Slot.CAPE, new WardrobeMessage.Item("red_cape", null));
        items.put(Slot.HAT, new WardrobeMessage.Item("top_hat", new int[] {0xFF0000, -1, 0x00ff80}));
        String wear = WardrobeMessage.wear(items);
        // Slots appear in EnumMap order, hat before cape. Each colour is written as lowercase hex,
        // so 0x00ff80 gives "00ff80", and -1 is written as "-"; null colours leave out the colour
        // field.
        assertEquals("wear|hat:top_hat:ff0000,-,00ff80;cape:red_cape", wear);
        UUID player = UUID.randomUUID();
        WardrobeMessage.Wear back = (WardrobeMessage.Wear) WardrobeMessage
                .parse("wear|" + player + "|" + wear.substring(5)).orElseThrow();
        assertEquals(player, back.player());
        assertEquals(items.keySet(), back.items().keySet());
        assertArrayEquals(new int[] {0xFF0000, -1, 0x00FF80}, back.items().get(Slot.HAT).colors());
        assertEquals(null, back.items().get(Slot.CAPE).colors());
        assertEquals("wear|", WardrobeMessage.wear(Map.of()));
        // An empty item list after the UUID parses to a Wear with no items.
        assertTrue(((WardrobeMessage.Wear) WardrobeMessage.parse("wear|" + player + "|").orElseThrow()).items().isEmpty());

        assertEquals(Set.of("top_hat", "red_cape"),
                ((WardrobeMessage.Allow) WardrobeMessage.parse("allow|top_hat,red_cape").orElseThrow()).ids());
        assertEquals(Set.of(), ((WardrobeMessage.Allow) WardrobeMessage.parse("allow|").orElseThrow()).ids());
    }

    @Test
    void malformedMessagesAreRefused() {
        // Refused inputs: protocol 0, a version that is not numeric, a missing server field, an
        // unknown type, and null.
        for (String text : new String[] {"hello|0|1.0|x", "hello|2|one|x", "hello|2|1.0", "hi|2|1.0|x", null}) {
            assertTrue(ServerHello.parse(text).isEmpty(), text);
        }
        // Refused inputs: a code containing dots and a slash, an empty code, an uppercase code,
        // and the wrong message type.
        for (String text : new String[] {"lang|../en_us", "lang|", "lang|cs_CZ", "hello|cs_cz"}) {
            assertTrue(LangMessage.parse(text).isEmpty(), text);
        }
        // Refused inputs: an uppercase name, NaN, one field too few, an empty stop, an unknown
        // type, and an extra field.
        for (String text : new String[] {"play|Theme|0|0|0|16", "play|theme|0|NaN|0|16", "play|theme|0|0|16",
                "stop|", "pause|theme", "stop|theme|x"}) {
            assertTrue(MusicMessage.parse(text).isEmpty(), text);
        }
        UUID player = UUID.randomUUID();
        // Refused inputs: a space or uppercase in an id, an empty list entry, a missing or invalid
        // UUID, two colours instead of three, a colour name, and an unknown slot.
        for (String text : new String[] {"allow|top_hat,Top Hat", "allow|a,,b", "wear|hat:top_hat",
                "wear|" + player + "|hat:top hat", "wear|" + player + "|hat:top_hat:ff0000,-",
                "wear|" + player + "|hat:top_hat:red,-,-", "wear|" + player + "|tail:fox", "wear|nobody|hat:top_hat"}) {
            assertTrue(WardrobeMessage.parse(text).isEmpty(), text);
        }
    }

    @Test
    void versionsCompareByNumbersThenPreRelease() {
        // Each entry must be older than the next: numbers compare as numbers, so 1.10 comes after
        // 1.2.1. A pre-release comes before its release, alpha before beta, and numeric
        // pre-release parts compare as numbers, so alpha.2 comes before alpha.10.
        String[] ascending = {"0", "0.9", "1.2.0-alpha", "1.2.0-alpha.2", "1.2.0-alpha.10", "1.2.0-beta", "1.2.0", "1.2.1", "1.10"};
        for (int i = 0; i + 1 < ascending.length; i++) {
            assertTrue(v(ascending[i]).olderThan(v(ascending[i + 1])), ascending[i]);
            assertFalse(v(ascending[i + 1]).olderThan(v(ascending[i])), ascending[i + 1]);
        }
        // Missing parts count as zero, so 1.2 equals 1.2.0. Build metadata after + is ignored when
        // comparing but kept in toString, and surrounding spaces are trimmed.
        assertFalse(v("1.2").olderThan(v("1.2.0")));
        assertFalse(v("1.2.0+build.1").olderThan(v("1.2.0+build.2")));
        assertEquals("1.2.0+build.1", v(" 1.2.0+build.1 ").toString());
        for (String text : new String[] {"", "v1.0", "1..2", "1.0-", "1.0.x", null}) {
            assertTrue(ModVersion.parse(text).isEmpty(), String.valueOf(text));
        }
    }
}
