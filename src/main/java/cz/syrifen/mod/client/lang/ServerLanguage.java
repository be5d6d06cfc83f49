package cz.syrifen.mod.client.lang;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrifen.mod.SyrifenMod;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.locale.Language;

/**
 * Shows the mod's own texts in the language a server asks for.
 *
 * <p>This injects a wrapper around the game's loaded language that gives the mod's
 * own texts in the wanted language precedence. Only Syrifen+'s own keys are
 * overridden: every other text falls through to the game's.
 */
public final class ServerLanguage {

    /** The language the texts are shown in; null means that of the game. */
    private static volatile String locale;

    /**
     * Keyed by locale and only touched inside the synchronized texts(). Entries are never removed,
     * so each language is read once per session.
     */
    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    private static boolean initialised;

    private ServerLanguage() {
    }

    /** Starts applying the language. Idempotent. */
    public static synchronized void init() {
        if (initialised) return;
        initialised = true;
        // Applied at the end of each tick, so injection happens on the client thread. set and
        // clear only write the volatile field.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                apply();
            } catch (RuntimeException e) {
                SyrifenMod.LOGGER.warn("Language: could not switch the mod texts", e);
                // On failure the game's language comes back next tick, so the same failing
                // language is not retried every tick.
                locale = null;
            }
        });
    }

    /** Sets the language from the server; null returns to that of the game. */
    public static void set(String wanted) {
        locale = wanted;
    }

    /** Returns to that of the game. */
    public static void clear() {
        locale = null;
    }

    private static void apply() {
        Language current = Language.getInstance();
        String wanted = locale;
        // An existing wrapper is replaced around its own game language, so wrappers never nest.
        // The same locale needs no change.
        if (current instanceof Wrapper wrapper) {
            if (wanted == null) {
                Language.inject(wrapper.game);
            } else if (!wanted.equals(wrapper.locale)) {
                Language.inject(new Wrapper(wrapper.game, wanted, texts(wanted)));
            }
        } else if (wanted != null) {
            // Seen again after the game reloads its language, so the wanted locale is reapplied on
            // the next tick.
            Language.inject(new Wrapper(current, wanted, texts(wanted)));
        }
    }

    /**
     * The mod's texts for a language: English as the floor, the wanted language
     * over it. Bundled files only.
     */
    private static synchronized Map<String, String> texts(String wanted) {
        return CACHE.computeIfAbsent(wanted, key -> {
            Map<String, String> texts = new HashMap<>(read("en_us"));
            // English is the base, so keys the wanted file lacks still show English rather than a
            // raw key.
            if (!key.equals("en_us")) {
                texts.putAll(read(key));
            }
            // The immutable map is shared by every wrapper built for this locale.
            return Map.copyOf(texts);
        });
    }

    private static Map<String, String> read(String file) {
        String path = "/assets/syrifen/lang/" + file + ".json";
        Map<String, String> out = new HashMap<>();
        try (InputStream in = ServerLanguage.class.getResourceAsStream(path)) {
            // A missing file yields an empty map, so an unknown locale shows English.
            if (in == null) return out;
            JsonObject json = JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Objects, arrays and JSON null are skipped; only primitive values become texts.
                if (entry.getValue().isJsonPrimitive()) {
                    out.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (Exception e) {
            // A malformed file is logged and leaves the map empty or partly filled.
            SyrifenMod.LOGGER.warn("Language: could not read {}", path, e);
        }
        return out;
    }

    /** Whether the key belongs to the mod and thus may be given precedence over the game's. */
    static boolean ours(String key) {
        // Only keys matching these are overridden; all others always go to the game's language.
        return key.startsWith("syrifen.")
                || key.startsWith("key.syrifen.")
                || key.startsWith("key.category.syrifen")
                || key.equals("key.categories.syrifen");
    }

    /**
     * What is injected: all translations of the game's language, with the mod's
     * own texts of the chosen language overriding.
     */
    static final class Wrapper extends Language {

        final Language game;
        final String locale;
        private final Map<String, String> texts;

        Wrapper(Language game, String locale, Map<String, String> texts) {
            this.game = game;
            this.locale = locale;
            this.texts = texts;
        }

        @Override
        public String getOrDefault(String key, String fallback) {
            // A mod key without a text for this locale falls through to the game's.
            if (ours(key)) {
                String text = texts.get(key);
                if (text != null) return text;
            }
            return game.getOrDefault(key, fallback);
        }

        @Override
        public boolean has(String key) {
            return (ours(key) && texts.containsKey(key)) || game.has(key);
        }

        /**
         * Text direction follows the game's language, not the chosen one.
         */
        @Override
        public boolean isDefaultRightToLeft() {
            return game.isDefaultRightToLeft();
        }

        @Override
        public net.minecraft.util.FormattedCharSequence getVisualOrder(
                net.minecraft.network.chat.FormattedText text) {
            return game.getVisualOrder(text);
        }
    }
}
