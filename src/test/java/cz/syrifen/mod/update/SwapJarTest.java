/*
 * Runs SwapJar.main on a pending file laid out like the updater's. One run has a target beside the
 * old jar and one has a target in a subfolder, checking the swap and its cleanup, or a refusal
 * that leaves everything in place.
 */
package cz.syrifen.mod.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SwapJarTest {

	/** A pending file as the updater writes it, and the pid of a game that has already exited. */
	private static String[] pending(Path dir, Path target) throws Exception {
		Path folder = Files.createDirectories(dir.resolve(".syrifen-update"));
		Properties pending = new Properties();
		pending.setProperty("new", Files.writeString(folder.resolve("new.jar"), "new").toString());
		pending.setProperty("old", Files.writeString(dir.resolve("old.jar"), "old").toString());
		pending.setProperty("target", target.toString());
		Path file = folder.resolve("pending.properties");
		try (OutputStream out = Files.newOutputStream(file)) {
			pending.store(out, null);
		}
		// Runs the Unix true command and waits for it, so the pid handed over belongs to a process
		// that has already exited.
		Process game = new ProcessBuilder("true").start();
		game.waitFor();
		// SwapJar takes the game's pid first, then the pending file's path.
		return new String[] {Long.toString(game.pid()), file.toString()};
	}

	@Test
	void swapsTheJarOnceTheGameHasExited(@TempDir Path dir) throws Exception {
		String[] args = pending(dir, dir.resolve("new.jar"));
		SwapJar.main(args);

		assertEquals("new", Files.readString(dir.resolve("new.jar")));
		assertFalse(Files.exists(dir.resolve("old.jar")));
		assertFalse(Files.exists(Path.of(args[1])));
		assertFalse(Files.exists(Path.of(args[1]).resolveSibling("previous.jar.bak")));
	}

	@Test
	void aTargetOutsideTheOldJarsFolderIsRefused(@TempDir Path dir) throws Exception {
		String[] args = pending(dir, dir.resolve("elsewhere/new.jar"));
		// The target leaves the old jar's folder, so nothing is moved or deleted.
		SwapJar.main(args);

		assertEquals("old", Files.readString(dir.resolve("old.jar")));
		assertTrue(Files.exists(Path.of(args[1])));
	}
}
