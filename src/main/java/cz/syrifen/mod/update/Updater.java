package cz.syrifen.mod.update;

import cz.syrifen.mod.SyrifenMod;
import cz.syrifen.mod.link.ModVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

/**
 * Fetches {@code latest.json}, downloads a newer jar into a folder next to the current one,
 * checks its SHA-256 and writes a pending file. The running game never replaces its own jar:
 * {@link #installOnExit} starts {@code SwapJar} in a separate JVM, which waits for the game to
 * close and then swaps the files.
 *
 * Every failure only logs: a broken update must never stop the game.
 */
public final class Updater {

	/** The folder next to the jar it updates. */
	static final String FOLDER = ".syrifen-update";
	/** The one file the swap JVM reads. */
	static final String PENDING = "pending.properties";

	/**
	 * Serves as both the connect timeout and the timeout of each request.
	 */
	private static final Duration TIMEOUT = Duration.ofSeconds(20);
	/** The largest jar we download. */
	private static final long MAX_JAR_BYTES = 64L * 1024 * 1024;

	private final Path ownJar;
	private final ModVersion current;
	private final String minecraftVersion;
	/** Non-null once a newer jar is on disk and waits to be installed when the game closes. */
	private volatile ModVersion downloaded;

	private Updater(Path ownJar, ModVersion current, String minecraftVersion) {
		this.ownJar = ownJar;
		this.current = current;
		this.minecraftVersion = minecraftVersion;
	}

	/** The updater for this very jar, or empty when the mod is not running from one (a dev IDE). */
	public static Optional<Updater> forRunningMod(Path ownJar, ModVersion current, String minecraftVersion) {
		// In a dev IDE the mod runs from a class directory, not a regular .jar file, so it gets no
		// updater.
		if (ownJar == null || !Files.isRegularFile(ownJar) || !ownJar.toString().endsWith(".jar")) {
			return Optional.empty();
		}
		// An absolute path gives a non-null parent and matches the "old" string that pendingJar
		// compares against.
		return Optional.of(new Updater(ownJar.toAbsolutePath(), current, minecraftVersion));
	}

	private Path folder() {
		return ownJar.getParent().resolve(FOLDER);
	}

	public void checkAndDownload() {
		try {
			// Runs first so leftover .part files and older jars go, while the pending jar stays
			// and the exists check below can skip the download.
			cleanUp();
			HttpClient http = HttpClient.newBuilder()
					.connectTimeout(TIMEOUT)
					.followRedirects(HttpClient.Redirect.NEVER)
					.build();
			HttpResponse<String> answer = http.send(
					request(UpdateManifest.LATEST), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			if (answer.statusCode() != 200) {
				SyrifenMod.LOGGER.info("Update: mods.example answered {}, no update check this time",
						answer.statusCode());
				return;
			}
			Optional<UpdateManifest.Build> build = UpdateManifest.buildFor(answer.body(), minecraftVersion);
			// An equal or older version does nothing.
			if (build.isEmpty() || !current.olderThan(build.get().version())) {
				return;
			}
			Path target = folder().resolve(build.get().file());
			// Here a jar only reaches target through the move after a checksum match, so it is
			// reused without hashing again.
			if (!Files.exists(target)) {
				download(http, build.get(), target);
			}
			writePending(target);
			// Set only after the pending file is written.
			downloaded = build.get().version();
			SyrifenMod.LOGGER.info("Update: version {} is downloaded and is installed when the game closes",
					build.get().version());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException | RuntimeException e) {
			SyrifenMod.LOGGER.info("Update: check failed ({}), trying again at the next start", e.toString());
		}
	}

	private static HttpRequest request(URI uri) {
		return HttpRequest.newBuilder(uri)
				.timeout(TIMEOUT)
				.header("User-Agent", "SyrifenMod-Updater")
				.GET()
				.build();
	}

	private void download(HttpClient http, UpdateManifest.Build build, Path target) throws IOException, InterruptedException {
		Files.createDirectories(target.getParent());
		// Writing to .part and moving at the end means target never holds a partial or unchecked
		// jar. A .part left behind is removed by cleanUp.
		Path part = target.resolveSibling(target.getFileName() + ".part");
		HttpResponse<InputStream> answer = http.send(request(build.uri()), HttpResponse.BodyHandlers.ofInputStream());
		if (answer.statusCode() != 200) {
			answer.body().close();
			throw new IOException("download answered " + answer.statusCode());
		}
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		long size = 0;
		try (InputStream in = answer.body();
				OutputStream out = Files.newOutputStream(part)) {
			byte[] buffer = new byte[64 * 1024];
			// The size is checked before each write, so at most MAX_JAR_BYTES (67,108,864 bytes)
			// reach the disk.
			for (int read; (read = in.read(buffer)) != -1;) {
				size += read;
				if (size > MAX_JAR_BYTES) {
					throw new IOException("the jar is larger than " + MAX_JAR_BYTES + " bytes");
				}
				sha.update(buffer, 0, read);
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			Files.deleteIfExists(part);
			throw e;
		}
		String actual = HexFormat.of().formatHex(sha.digest());
		if (!actual.equals(build.sha256())) {
			Files.deleteIfExists(part);
			throw new IOException("the downloaded jar does not match its checksum");
		}
		Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
	}

	private void writePending(Path newJar) throws IOException {
		Properties pending = new Properties();
		pending.setProperty("new", newJar.toString());
		pending.setProperty("old", ownJar.toString());
		// Same folder as the old jar, which SwapJar requires.
		pending.setProperty("target", ownJar.resolveSibling(newJar.getFileName().toString()).toString());
		// Replaces any earlier pending file, so only the latest download is installed.
		try (OutputStream out = Files.newOutputStream(folder().resolve(PENDING))) {
			pending.store(out, "Syrifen+ update, installed when the game closes");
		}
	}

	/**
	 * Deletes everything in the folder except the pending file and the jar it names.
	 */
	private void cleanUp() throws IOException {
		Path folder = folder();
		if (!Files.isDirectory(folder)) {
			return;
		}
		Optional<Path> keep = pendingJar();
		List<Path> stale = new ArrayList<>();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(folder)) {
			for (Path file : files) {
				// Compares with Path.of of the stored string, which is absolute because ownJar is.
				if (file.getFileName().toString().equals(PENDING) || keep.map(file::equals).orElse(false)) {
					continue;
				}
				stale.add(file);
			}
		}
		for (Path file : stale) {
			try {
				Files.deleteIfExists(file);
			} catch (IOException e) {
				// A file that cannot be deleted now gets cleaned up another time.
				SyrifenMod.LOGGER.debug("Update: could not delete {}", file.getFileName());
			}
		}
	}

	/** The jar the pending file names, when it belongs to this jar and is still on disk. */
	private Optional<Path> pendingJar() {
		Path file = folder().resolve(PENDING);
		if (!Files.isRegularFile(file)) {
			return Optional.empty();
		}
		Properties pending = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			pending.load(in);
		} catch (IOException e) {
			return Optional.empty();
		}
		String path = pending.getProperty("new");
		// A pending file written for another jar is ignored, so cleanUp deletes its jar and
		// installOnExit does nothing.
		if (path == null || !pending.getProperty("old", "").equals(ownJar.toString())) {
			return Optional.empty();
		}
		Path jar = Path.of(path);
		return Files.isRegularFile(jar) ? Optional.of(jar) : Optional.empty();
	}

	public Optional<ModVersion> downloaded() {
		return Optional.ofNullable(downloaded);
	}

	/**
	 * Starts the swap JVM from the jar the pending file names; it waits for this game to exit
	 * and then installs that jar.
	 */
	public void installOnExit() {
		try {
			Optional<Path> jar = pendingJar();
			if (jar.isEmpty()) {
				return;
			}
			// The swap JVM runs on this very Java, with the new jar as its whole class path.
			String javaCommand = ProcessHandle.current().info().command().orElse(null);
			if (javaCommand == null) {
				return;
			}
			// Started from the new jar, the swap JVM holds no handle on the old jar it must move.
			// The new jar must therefore contain SwapJar.
			ProcessBuilder builder = new ProcessBuilder(javaCommand,
					"-cp", jar.get().toString(),
					SwapJar.class.getName(),
					Long.toString(ProcessHandle.current().pid()),
					folder().resolve(PENDING).toString());
			builder.redirectErrorStream(true)
					.redirectOutput(folder().resolve("swap.log").toFile());
			// Not waited for; the game keeps closing.
			builder.start();
			SyrifenMod.LOGGER.info("Update: installing after the game closes");
		} catch (IOException | RuntimeException e) {
			SyrifenMod.LOGGER.warn("Update: could not start the installer, trying again next time", e);
		}
	}
}
