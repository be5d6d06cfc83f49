/*
 * Runs Updater and UpdateManifest against a local HTTP server that serves files from a static map
 * under /mod/. One test downloads a jar whose SHA-256 matches and checks the pending file SwapJar
 * reads. Another rejects a mismatching jar and leaves no files, and a third checks which manifest
 * entry suits a game version.
 */
package cz.syrifen.mod.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cz.syrifen.mod.link.ModVersion;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdaterTest {

	private static final byte[] JAR = "a jar of version 1.3.0".getBytes(StandardCharsets.UTF_8);

	/** What the local update server answers, by file name. */
	private static final Map<String, byte[]> FILES = new HashMap<>();

	private static HttpServer server;

	/** The jar names the manifest accepts start with this; read from its pattern once the base is set. */
	private static String PREFIX;

	/**
	 * Takes the plain text of UpdateManifest's private FILE pattern up to its first '['; this
	 * works only while the pattern opens with literal text followed by a character class.
	 */
	private static String jarPrefix() {
		try {
			java.lang.reflect.Field file = UpdateManifest.class.getDeclaredField("FILE");
			file.setAccessible(true);
			String pattern = ((java.util.regex.Pattern) file.get(null)).pattern();
			return pattern.substring(0, pattern.indexOf('['));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mod/", exchange -> {
			// substring(5) strips the leading "/mod/", leaving the file name as the map key;
			// unknown names get a 404 with no body.
			byte[] body = FILES.get(exchange.getRequestURI().getPath().substring(5));
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		// Read once, when UpdateManifest is first used below.
		System.setProperty("syrifen.updateBase", "http://127.0.0.1:" + server.getAddress().getPort() + "/mod/");
		// Reading the field's value initializes UpdateManifest, which is why the property is set
		// on the line before.
		PREFIX = jarPrefix();
		FILES.put(PREFIX + "1.3.0.jar", JAR);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	private static String manifest(String key, String sha256) {
		return "{\"builds\": {\"" + key + "\": {\"version\": \"1.3.0\", \"file\": \"" + PREFIX + "1.3.0.jar\", \"sha256\": \""
			+ sha256 + "\"}}}";
	}

	private static Updater updater(Path dir) throws Exception {
		// The running jar is named as version 1.2.0 on game version 1.21.4.
		Path jar = Files.writeString(dir.resolve(PREFIX + "1.2.0.jar"), "old");
		return Updater.forRunningMod(jar, ModVersion.parse("1.2.0").orElseThrow(), "1.21.4").orElseThrow();
	}

	@Test
	void downloadsACheckedJarAndWritesThePendingFile(@TempDir Path dir) throws Exception {
		// The digest is given in uppercase hex, so a passing download shows that case is accepted.
		String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(JAR)).toUpperCase();
		FILES.put("latest.json", manifest("1.21.4", sha).getBytes(StandardCharsets.UTF_8));
		Updater updater = updater(dir);
		updater.checkAndDownload();

		assertEquals("1.3.0", updater.downloaded().orElseThrow().toString());
		Path folder = dir.resolve(".syrifen-update");
		assertArrayEquals(JAR, Files.readAllBytes(folder.resolve(PREFIX + "1.3.0.jar")));
		Properties pending = new Properties();
		try (InputStream in = Files.newInputStream(folder.resolve("pending.properties"))) {
			pending.load(in);
		}
		assertEquals(folder.resolve(PREFIX + "1.3.0.jar").toString(), pending.getProperty("new"));
		assertEquals(dir.resolve(PREFIX + "1.2.0.jar").toString(), pending.getProperty("old"));
		// The target is the old jar's folder under the new name, while the new jar waits in
		// .syrifen-update.
		assertEquals(dir.resolve(PREFIX + "1.3.0.jar").toString(), pending.getProperty("target"));
	}

	@Test
	void aJarThatDoesNotMatchItsChecksumIsThrownAway(@TempDir Path dir) throws Exception {
		// This digest does not match JAR, so the download must be discarded.
		FILES.put("latest.json", manifest("1.21.4", "0".repeat(64)).getBytes(StandardCharsets.UTF_8));
		Updater updater = updater(dir);
		updater.checkAndDownload();

		assertTrue(updater.downloaded().isEmpty());
		Path folder = dir.resolve(".syrifen-update");
		assertFalse(Files.exists(folder.resolve("pending.properties")));
		assertFalse(Files.exists(folder.resolve(PREFIX + "1.3.0.jar")));
		assertFalse(Files.exists(folder.resolve(PREFIX + "1.3.0.jar.part")));
	}

	@Test
	void theManifestFallsBackToTheMajorMinorLine() {
		String sha = "ab".repeat(32);
		// With no exact 1.21.4 entry, the 1.21 line's build is taken.
		assertEquals("1.3.0", UpdateManifest.buildFor(manifest("1.21", sha), "1.21.4").orElseThrow().version().toString());
		String both = "{\"builds\": {\"1.21\": {\"version\": \"1.1.0\", \"file\": \"" + PREFIX + "1.1.0.jar\", \"sha256\": \""
			+ sha + "\"}, \"1.21.4\": {\"version\": \"1.3.0\", \"file\": \"" + PREFIX + "1.3.0.jar\", \"sha256\": \"" + sha + "\"}}}";
		// With both keys present, the exact version's entry wins over the line's.
		assertEquals("1.3.0", UpdateManifest.buildFor(both, "1.21.4").orElseThrow().version().toString());
		assertTrue(UpdateManifest.buildFor(manifest("1.20", sha), "1.21.4").isEmpty());
		// A file name that climbs out of the folder fails the accepted pattern, so the build is
		// unusable.
		assertTrue(UpdateManifest.buildFor(manifest("1.21", sha).replace(PREFIX + "1.3.0.jar", "../x.jar"), "1.21.4").isEmpty());
	}
}
