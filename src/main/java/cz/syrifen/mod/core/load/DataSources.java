package cz.syrifen.mod.core.load;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Finds the data files of one folder: every {@code assets/<ns>/<folder>/**.json}. The file
 * {@code assets/syrifen/wardrobe/emotes/fun/wave.json} gets the id {@code syrifen:fun/wave}. Files
 * whose name is no valid id (e.g. upper case) are not seen. The maps are sorted by id text.
 */
public final class DataSources {

    private static final String JSON = ".json";

    private DataSources() {
    }

    /** The files of all packs of the resource manager; the top pack wins for a path. */
    public static Map<Identifier, TextSource> fromResourceManager(ResourceManager manager, String folder) {
        Map<Identifier, TextSource> sources = sorted();
        String prefix = folder + "/";
        for (Map.Entry<Identifier, Resource> entry
                : manager.listResources(folder, id -> id.getPath().endsWith(JSON)).entrySet()) {
            String path = entry.getKey().getPath();
            if (!path.startsWith(prefix)) continue;
            Identifier id = Identifier.tryParse(entry.getKey().getNamespace() + ":"
                    + path.substring(prefix.length(), path.length() - JSON.length()));
            Resource resource = entry.getValue();
            if (id != null) sources.put(id, () -> {
                try (InputStream in = resource.open()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            });
        }
        return sources;
    }

    /** The files inside the mod's own jar or folder, under {@code assets/<modId>/<folder>}; empty without that mod. */
    public static Map<Identifier, TextSource> fromMod(String modId, String folder) {
        Map<Identifier, TextSource> sources = sorted();
        FabricLoader.getInstance().getModContainer(modId)
                .flatMap(mod -> mod.findPath("assets/" + modId + "/" + folder))
                .ifPresent(base -> walk(base, modId, sources));
        return sources;
    }

    /** The files of an {@code assets} folder on disk, every namespace in it. */
    public static Map<Identifier, TextSource> fromAssets(Path assetsRoot, String folder) {
        Map<Identifier, TextSource> sources = sorted();
        if (!Files.isDirectory(assetsRoot)) return sources;
        try (Stream<Path> namespaces = Files.list(assetsRoot)) {
            for (Path ns : namespaces.filter(Files::isDirectory).toList())
                walk(ns.resolve(folder), ns.getFileName().toString(), sources);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return sources;
    }

    private static void walk(Path base, String namespace, Map<Identifier, TextSource> out) {
        if (!Files.isDirectory(base)) return;
        List<Path> files;
        try (Stream<Path> all = Files.walk(base)) {
            files = all.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(JSON)).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            String rel = base.relativize(file).toString().replace('\\', '/');
            Identifier id = Identifier.tryParse(namespace + ":" + rel.substring(0, rel.length() - JSON.length()));
            if (id != null) out.put(id, () -> Files.readString(file, StandardCharsets.UTF_8));
        }
    }

    private static Map<Identifier, TextSource> sorted() {
        return new TreeMap<>(Comparator.comparing(Identifier::toString));
    }
}
