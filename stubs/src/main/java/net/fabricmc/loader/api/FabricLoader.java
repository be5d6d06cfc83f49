// Stand-in for Fabric Loader's class: only what Syrifen+ calls, plus the entrypoints the stand-in mains run.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mods are every {@code fabric.mod.json} on the classpath plus {@code minecraft} ({@link #GAME_VERSION}).
 * The game folder is the working folder until a stand-in main sets it.
 */
public final class FabricLoader {

    /** The game version the stand-in plays. */
    private static final String GAME_VERSION = "26.1";

    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path gameDir = Path.of("").toAbsolutePath();
    private List<Mod> mods;
    private final Map<String, Object> instances = new ConcurrentHashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: set by the client main from {@code --gameDir}. */
    public void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods().stream().filter(m -> m.id.equals(id)).<ModContainer>map(m -> m).findFirst();
    }

    /**
     * One instance of each class listed under {@code key} in the mods' {@code entrypoints}, made
     * once and kept; one that can't be made or is no {@code type} is logged and left out.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods()) {
            for (String name : mod.entrypoints.getOrDefault(key, List.of())) {
                try {
                    // Unlike Fabric Loader, which throws an EntrypointException when an entrypoint
                    // can't be made, this stub logs the failure and leaves that class out.
                    Object made = instances.computeIfAbsent(name, FabricLoader::create);
                    out.add(type.cast(made));
                } catch (RuntimeException | LinkageError e) {
                    LOGGER.error("Could not create the {} entrypoint {} of mod {}", key, name, mod.id, e);
                }
            }
        }
        return out;
    }

    private static Object create(String name) {
        try {
            return Class.forName(name, true, FabricLoader.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized List<Mod> mods() {
        if (mods == null) {
            List<Mod> found = new ArrayList<>();
            found.add(new Mod("minecraft", GAME_VERSION, List.of(), Map.of()));
            try {
                for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                    found.add(read(url));
                }
            } catch (Exception e) {
                // A failure while reading any classpath fabric.mod.json ends the scan here and
                // keeps the mods read so far, where Fabric Loader would stop the launch.
                LOGGER.error("Could not read the mods on the classpath", e);
            }
            mods = found;
        }
        return mods;
    }

    /** The origin is the jar of a {@code jar:} URL, else the folder holding the file. */
    private static Mod read(URL url) throws Exception {
        JsonObject json;
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        String spec = url.toString();
        Path origin = spec.startsWith("jar:")
                ? Path.of(URI.create(spec.substring(4, spec.indexOf("!/"))))
                : Path.of(url.toURI()).getParent();
        Map<String, List<String>> entrypoints = new ConcurrentHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> names = new ArrayList<>();
                for (JsonElement v : e.getValue().getAsJsonArray()) {
                    // The object form's adapter field is ignored, so every entrypoint is made by
                    // its no-argument constructor, unlike Fabric Loader, which hands it to the
                    // named language adapter.
                    names.add(v.isJsonObject() ? v.getAsJsonObject().get("value").getAsString() : v.getAsString());
                }
                entrypoints.put(e.getKey(), names);
            }
        }
        return new Mod(json.get("id").getAsString(), json.get("version").getAsString(), List.of(origin), entrypoints);
    }

    private record Mod(String id, String version, List<Path> paths, Map<String, List<String>> entrypoints)
            implements ModContainer, ModMetadata, ModOrigin, Version {

        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public ModOrigin getOrigin() {
            return this;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public List<Path> getPaths() {
            return paths;
        }

        @Override
        public Optional<Path> findPath(String file) {
            if (paths.isEmpty()) {
                return Optional.empty();
            }
            Path root = paths.get(0);
            if (!Files.isDirectory(root)) {
                URI jar = URI.create("jar:" + root.toUri());
                try {
                    root = FileSystems.newFileSystem(jar, Map.of()).getPath("/");
                } catch (FileSystemAlreadyExistsException e) {
                    root = FileSystems.getFileSystem(jar).getPath("/");
                } catch (IOException e) {
                    return Optional.empty();
                }
            }
            Path found = root.resolve(file);
            return Files.exists(found) ? Optional.of(found) : Optional.empty();
        }

        @Override
        public String getFriendlyString() {
            return version;
        }
    }
}
