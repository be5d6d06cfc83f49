package cz.syrifen.mod.core.cosmetic;

import cz.syrifen.mod.core.json.Parsed;
import cz.syrifen.mod.core.load.DataSources;
import cz.syrifen.mod.core.load.LoadReport;
import cz.syrifen.mod.core.load.TextSource;

import java.io.IOException;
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
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        for (Map.Entry<Identifier, TextSource> entry : sources.entrySet()) {
            Identifier id = entry.getKey();
            Parsed<CosmeticDefinition> parsed;
            try {
                parsed = CosmeticParser.parse(id, entry.getValue().read());
            } catch (IOException | RuntimeException e) {
                errors.add(id + ": cannot be read (" + e.getMessage() + ")");
                continue;
            }
            parsed.errors().forEach(e -> errors.add(id + ": " + e));
            parsed.warnings().forEach(w -> warnings.add(id + ": " + w));
            if (parsed.ok()) definitions.add(parsed.value());
        }
        return new Result(new CosmeticRegistry(definitions),
                new LoadReport(definitions.size(), sources.size() - definitions.size(), errors, warnings));
    }
}
