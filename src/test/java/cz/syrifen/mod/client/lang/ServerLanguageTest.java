/*
 * Checks that a lang message from the server over the link's hello channel swaps only the mod's
 * own texts to a bundled locale, while keys the mod does not bundle still come from the game's
 * language. A stub language with one game text and one mod text is injected as the game's, and a
 * test client plays the server; every check waits two ticks after the message. The game's language
 * object itself must come back when the connection ends or when a new join starts.
 */
package cz.syrifen.mod.client.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrifen.mod.client.link.TestClient;
import cz.syrifen.mod.link.LinkProtocol;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.junit.jupiter.api.Test;

/** The server's {@code lang|} message switching the mod's texts. */
class ServerLanguageTest {

    /**
     * Reads one of the mod's bundled lang files from the test classpath.
     */
    private static JsonObject bundled(String locale) {
        return JsonParser.parseReader(new InputStreamReader(ServerLanguageTest.class.getResourceAsStream(
            "/assets/syrifen/lang/" + locale + ".json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Resolves key through whatever Language is current, so it shows which language is answering.
     */
    private static String text(String key) {
        return Component.translatable(key).getString();
    }

    @Test
    void serverLanguageSwitchesOnlyTheModTextsUntilTheConnectionEnds() throws Exception {
        JsonObject english = bundled("en_us");
        JsonObject czech = bundled("cs_cz");
        // Takes the first key whose Czech text exists and differs from the English, so a switch
        // between the two can be seen; orElseThrow fails the test if there is none.
        String key = english.keySet().stream().filter(k -> czech.has(k) && !czech.get(k).equals(english.get(k)))
            .findFirst().orElseThrow();
        // The game's language: German, say, with a text of the game and one of the mod.
        Map<String, String> texts = Map.of("menu.game", "Spielmenü", key, "Deutsch");
        // Only getOrDefault and has carry texts; getVisualOrder returns null because only plain
        // strings are read here.
        Language game = new Language() {
            @Override
            public String getOrDefault(String k, String fallback) {
                return texts.getOrDefault(k, fallback);
            }

            @Override
            public boolean has(String k) {
                return texts.containsKey(k);
            }

            @Override
            public boolean isDefaultRightToLeft() {
                return false;
            }

            @Override
            public FormattedCharSequence getVisualOrder(FormattedText text) {
                return null;
            }
        };
        // The current language is kept and injected back in finally, so later tests run with it
        // unchanged.
        Language before = Language.getInstance();
        Language.inject(game);
        TestClient client = TestClient.start();
        try {
            // init runs on the client thread, where the link's messages are handled.
            client.on(() -> {
                ServerLanguage.init();
                return null;
            });
            // Not before the link is up.
            client.join(true);
            client.receive(LinkProtocol.HELLO, "lang|cs_cz");
            client.ticks(2);
            // assertSame checks that the injected stub itself is still current, not just an equal
            // copy.
            assertSame(game, Language.getInstance());
            // Once this hello raises the link, the same lang message switches the mod's key to
            // Czech.
            client.receive(LinkProtocol.HELLO, "hello|2||Lobby");
            client.receive(LinkProtocol.HELLO, "lang|cs_cz");
            client.ticks(2);
            assertEquals(czech.get(key).getAsString(), text(key));
            assertEquals("Spielmenü", text("menu.game"));
            // A key that no language knows still resolves to itself.
            assertEquals("no.such.key", text("no.such.key"));
            // A malformed locale changes nothing; an unknown one gives the bundled English.
            client.receive(LinkProtocol.HELLO, "lang|../en_us");
            client.ticks(2);
            assertEquals(czech.get(key).getAsString(), text(key));
            client.receive(LinkProtocol.HELLO, "lang|xx_yy");
            client.ticks(2);
            // xx_yy is well formed but not bundled, so the mod's key falls back to English while
            // the game's text stays German.
            assertEquals(english.get(key).getAsString(), text(key));
            assertEquals("Spielmenü", text("menu.game"));
            client.disconnect();
            client.ticks(2);
            // After the disconnect the stub is current again, so the mod's language was dropped,
            // not layered.
            assertSame(game, Language.getInstance());
            // A join puts the game's language back as well.
            client.link(2);
            client.receive(LinkProtocol.HELLO, "lang|cs_cz");
            client.ticks(2);
            assertEquals(czech.get(key).getAsString(), text(key));
            // A second join with no disconnect before it; the mod key then shows the stub's own
            // text.
            client.join(true);
            client.ticks(2);
            assertEquals("Deutsch", text(key));
        } finally {
            client.stop();
            Language.inject(before);
        }
    }
}
