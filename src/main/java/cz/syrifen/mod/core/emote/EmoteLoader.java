package cz.syrifen.mod.core.emote;

import cz.syrifen.mod.core.json.Parsed;
import cz.syrifen.mod.core.load.DataSources;
import cz.syrifen.mod.core.load.LoadReport;
import cz.syrifen.mod.core.load.TextSource;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Reads emotes and bubble styles out of a {@code wardrobe/} tree. The discovery
 * is delegated to {@link DataSources}; everything here is parsing, registry
 * building and the report.
 */
public final class EmoteLoader {

    /** Resource folder of emote definitions. */
    public static final String EMOTE_FOLDER = "wardrobe/emotes";

    /** Resource folder of bubble definitions. */
    public static final String BUBBLE_FOLDER = "wardrobe/bubbles";

    private EmoteLoader() {
    }

    /** The loaded emote registry plus what the load reports. */
    public record EmoteResult(EmoteRegistry registry, LoadReport report) {
    }

    /** The loaded bubble registry plus what the load reports. */
    public record BubbleResult(BubbleRegistry registry, LoadReport report) {
    }

    // ---- thin wrappers configuring DataSources per source --------------------

    /** Loads from a resource manager. */
    public static EmoteResult emotesFromResourceManager(ResourceManager manager) {
        // Each wrapper only picks the source and folder; parsing and reporting are shared.
        return loadEmotes(DataSources.fromResourceManager(manager, EMOTE_FOLDER));
    }

    public static BubbleResult bubblesFromResourceManager(ResourceManager manager) {
        return loadBubbles(DataSources.fromResourceManager(manager, BUBBLE_FOLDER));
    }

    /** Loads from the resources of one mod. */
    public static EmoteResult emotesFromMod(String modId) {
        return loadEmotes(DataSources.fromMod(modId, EMOTE_FOLDER));
    }

    public static BubbleResult bubblesFromMod(String modId) {
        return loadBubbles(DataSources.fromMod(modId, BUBBLE_FOLDER));
    }

    /** Loads from an assets directory on disk. */
    public static EmoteResult emotesFromAssets(Path assetsRoot) {
        return loadEmotes(DataSources.fromAssets(assetsRoot, EMOTE_FOLDER));
    }

    public static BubbleResult bubblesFromAssets(Path assetsRoot) {
        return loadBubbles(DataSources.fromAssets(assetsRoot, BUBBLE_FOLDER));
    }

    // ---- core orchestration (source-agnostic) --------------------------------

    /** Builds an emote registry from already-discovered sources. */
    public static EmoteResult loadEmotes(Map<Identifier, TextSource> sources) {
        // The registry is built even when some files fail; failures only show up in the report.
        List<EmoteDefinition> definitions = new ArrayList<>();
        LoadReport report = scan(sources, EmoteParser::parse, definitions);
        return new EmoteResult(new EmoteRegistry(definitions), report);
    }

    /** Builds a bubble registry from already-discovered sources. */
    public static BubbleResult loadBubbles(Map<Identifier, TextSource> sources) {
        List<BubbleDefinition> definitions = new ArrayList<>();
        LoadReport report = scan(sources, BubbleParser::parse, definitions);
        return new BubbleResult(new BubbleRegistry(definitions), report);
    }

    /** Read + parse sequentially, folding the results into the list and report. */
    public static <T> LoadReport scan(
            Map<Identifier, TextSource> sources,
            BiFunction<Identifier, String, Parsed<T>> parser,
            List<T> out) {
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        // Files are handled in the map's iteration order, which also sets the order of report
        // lines.
        for (Map.Entry<Identifier, TextSource> entry : sources.entrySet()) {
            Identifier id = entry.getKey();
            String text;
            try {
                // A read failure skips only this file, and the message is prefixed with its id.
                text = entry.getValue().read();
            } catch (IOException | RuntimeException e) {
                errors.add(id + ": cannot be read (" + e.getMessage() + ")");
                continue;
            }
            // Errors and warnings are collected even when the value is usable, each prefixed with
            // the file id.
            Parsed<T> parsed = parser.apply(id, text);
            for (String e : parsed.errors()) {
                errors.add(id + ": " + e);
            }
            for (String w : parsed.warnings()) {
                warnings.add(id + ": " + w);
            }
            // Only ok results are kept; a value from a failing parse is dropped.
            if (parsed.ok()) {
                out.add(parsed.value());
            }
        }
        // Every caller passes a new list, so out.size() counts only this scan. For example, 10
        // sources with 8 kept report 8 loaded and 2 failed.
        return new LoadReport(out.size(), sources.size() - out.size(), errors, warnings);
    }
}
