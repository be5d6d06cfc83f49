/*
 * Checks that EmoteLoader parses a map of emote or bubble sources, reports each failing file with
 * its id in front of the error, and registers only the files that pass. Each case feeds one good
 * and one bad file and expects one error, no warnings and only the good id in the registry.
 */
package cz.syrifen.mod.core.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.load.LoadReport;
import cz.syrifen.mod.core.load.TextSource;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class EmoteLoaderTest {

    private static final Identifier GOOD = Identifier.fromNamespaceAndPath("syrifen", "good");
    private static final Identifier BAD = Identifier.fromNamespaceAndPath("syrifen", "bad");

    private static Map<Identifier, TextSource> sources(String good, String bad) {
        // The TreeMap gives a fixed order by id, because the iteration order of Map.of is not
        // specified.
        return new TreeMap<>(Map.of(GOOD, () -> good, BAD, () -> bad));
    }

    @Test
    void faultyEmoteIsReportedAndDropped() {
        String emote = "{\"format\": 1, \"length\": 20, \"tracks\": {\"head\": {\"rot\": [{\"t\": 0, \"v\": [0, 10, 0]}]}}}";
        // The two files differ only in length, and 0 is below the accepted range of 1 to 1200.
        EmoteLoader.EmoteResult result = EmoteLoader.loadEmotes(sources(emote, emote.replace("\"length\": 20", "\"length\": 0")));
        assertEquals(new LoadReport(1, 1, List.of("syrifen:bad: length: must be between 1 and 1200"), List.of()),
                result.report());
        assertTrue(result.registry().contains(GOOD));
        assertFalse(result.registry().contains(BAD));
    }

    @Test
    void faultyBubbleIsReportedAndDropped() {
        // The parser still builds a bubble with a bad motion; the loader must drop it.
        EmoteLoader.BubbleResult result = EmoteLoader.loadBubbles(sources("{\"format\": 1}",
                "{\"format\": 1, \"motion\": \"spin\"}"));
        assertEquals(new LoadReport(1, 1, List.of("syrifen:bad: motion: unknown motion 'spin' (pop, float)"), List.of()),
                result.report());
        // Only GOOD may remain, because the loader drops the bubble with the bad motion even
        // though the parser built it.
        assertEquals(List.of(GOOD), result.registry().all().stream().map(BubbleDefinition::id).toList());
    }
}
