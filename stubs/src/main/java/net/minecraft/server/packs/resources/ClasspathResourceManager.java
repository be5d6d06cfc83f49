// Stand-in only (not a class of the game): the resource manager over the classpath's assets/.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/** Packs are folders or jars, each a root holding {@code assets/}; earlier roots win. */
public final class ClasspathResourceManager implements ResourceManager {

    private final List<Path> roots;

    public ClasspathResourceManager(List<Path> roots) {
        this.roots = List.copyOf(roots);
    }

    /** Every classpath entry of {@code loader} that holds an {@code assets/} folder. */
    public static ClasspathResourceManager of(ClassLoader loader) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("assets"))) {
                roots.add(toPath(url.toURI()).getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new ClasspathResourceManager(roots);
    }

    /** A folder or jar path of a {@code file:} or {@code jar:} URI. */
    private static Path toPath(URI uri) throws IOException {
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                // opened before: Path.of finds it
            }
        }
        return Path.of(uri);
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        // The first root that holds the id wins here, while in the game's resource manager a pack
        // added later overrides the ones before it.
        for (Path root : roots) {
            Path file = root.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                return Optional.of(new Resource(file));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = list(root.resolve("assets"))) {
                for (Path ns : namespaces.toList()) {
                    Path base = ns.resolve(folder);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String rel = ns.relativize(file).toString().replace('\\', '/');
                            Identifier id = Identifier.tryParse(ns.getFileName().toString().replace("/", "") + ":" + rel);
                            if (id != null && filter.test(id)) {
                                // putIfAbsent keeps the earliest root's file for an id, unlike the
                                // game, where the later pack's file replaces it.
                                found.putIfAbsent(id, new Resource(file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    private static Stream<Path> list(Path dir) throws IOException {
        return Files.isDirectory(dir) ? Files.list(dir).filter(Files::isDirectory) : Stream.empty();
    }
}
