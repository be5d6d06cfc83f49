// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;

/**
 * The texts of the game's language. The stand-in's language is English: every
 * {@code assets/<namespace>/lang/en_us.json} on the classpath, read on first use.
 */
public abstract class Language {

    private static volatile Language instance;

    public static Language getInstance() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = english();
                }
                current = instance;
            }
        }
        return current;
    }

    /** Makes {@code language} the one every text is looked up in. */
    public static void inject(Language language) {
        instance = language;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    public abstract FormattedCharSequence getVisualOrder(FormattedText text);

    /**
     * Unlike the game, whose default English comes from its own assets, this stub merges every
     * namespace's en_us.json found on the classpath. A key found in more than one file keeps the
     * value from whichever file is read last.
     */
    private static Language english() {
        Map<String, String> texts = new HashMap<>();
        Map<Identifier, Resource> files = ClasspathResourceManager.of(Language.class.getClassLoader())
                .listResources("lang", id -> id.getPath().equals("lang/en_us.json"));
        for (Resource file : files.values()) {
            try (Reader in = file.openAsReader()) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                    texts.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return texts.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return texts.containsKey(key);
            }

            @Override
            public boolean isDefaultRightToLeft() {
                return false;
            }

            @Override
            public FormattedCharSequence getVisualOrder(FormattedText text) {
                // This stub drops the text's styles, unlike the game's default language, which
                // keeps each part's style.
                return FormattedCharSequence.forward(text.getString(), Style.EMPTY);
            }
        };
    }
}
