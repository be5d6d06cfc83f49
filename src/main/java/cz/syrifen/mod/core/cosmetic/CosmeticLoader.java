package cz.syrifen.mod.core.cosmetic;

import cz.syrifen.mod.core.emote.EmoteLoader;
import cz.syrifen.mod.core.load.DataSources;
import cz.syrifen.mod.core.load.LoadReport;
import cz.syrifen.mod.core.load.TextSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** Reads the cosmetics of a {@code wardrobe/cosmetics/} tree into a registry and a report. */
public final class CosmeticLoader {

    /** Resource folder of cosmetic definitions. */
    public static final String FOLDER = "wardrobe/cosmetics";

    private CosmeticLoader() {
    }

    /** The loaded registry plus what the load reports. */
    public record Result(CosmeticRegistry registry, LoadReport report) {
    }

    public static Result fromResourceManager(ResourceManager manager) {
        return load(DataSources.fromResourceManager(manager, FOLDER));
    }

    public static Result fromMod(String modId) {
        return load(DataSources.fromMod(modId, FOLDER));
    }

    /** Parses every source in map order; a file with an error is left out and reported. */
    public static Result load(Map<Identifier, TextSource> sources) {
        List<CosmeticDefinition> definitions = new ArrayList<>();
        LoadReport report = EmoteLoader.scan(sources, CosmeticParser::parse, definitions);
        return new Result(new CosmeticRegistry(definitions), report);
    }
}
